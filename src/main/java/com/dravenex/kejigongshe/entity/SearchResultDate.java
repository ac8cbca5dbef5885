/*
 * Holds a search result: one page of Recommend items plus a list of per-type counts, each pairing
 * an int type code with a long hit count.
 */
package com.dravenex.kejigongshe.entity;

import com.dravenex.kejigongshe.entity.base.MessagesEntity;
import com.dravenex.kejigongshe.entity.base.Page;

import java.io.Serializable;
import java.util.List;

public class SearchResultDate extends MessagesEntity{
	private static final long serialVersionUID = 1L;
	private Page<Recommend> page;
	private List<SearchResultCount> typesCount;

	public Page<Recommend> getPage() {
		return page;
	}
	
	public List<SearchResultCount> getTypesCount() {
		return typesCount;
	}
	
	public void setTypesCount(List<SearchResultCount> typesCount) {
		this.typesCount = typesCount;
	}

	public void setPage(Page<Recommend> page) {
		this.page = page;
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing SearchResultDate and must
	 * be created through one, as in outer.new SearchResultCount().
	 */
	public class SearchResultCount implements Serializable{
		private long num;
		private int typeCode;
		
		public long getNum() {
			return num;
		}
		public void setNum(long num) {
			this.num = num;
		}
		public int getTypeCode() {
			return typeCode;
		}
		public void setTypeCode(int typeCode) {
			this.typeCode = typeCode;
		}		
	}
}
