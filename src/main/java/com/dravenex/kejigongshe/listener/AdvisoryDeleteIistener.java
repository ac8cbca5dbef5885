/*
 * Callback contract: implementers receive the ContentHomeEntity passed to delAdvisory.
 */
package com.dravenex.kejigongshe.listener;

import com.dravenex.kejigongshe.entity.ContentHomeEntity;

public interface AdvisoryDeleteIistener {
	public void delAdvisory(ContentHomeEntity bean);
}
