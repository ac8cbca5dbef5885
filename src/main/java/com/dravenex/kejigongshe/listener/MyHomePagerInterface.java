/*
 * Contract that lets a caller hand two icon strings to an implementer and read back that
 * implementer's UserEducationEntity list and its UserEntity.
 */
package com.dravenex.kejigongshe.listener;

import com.dravenex.kejigongshe.entity.UserEducationEntity;
import com.dravenex.kejigongshe.entity.UserEntity;

import java.util.List;

public interface MyHomePagerInterface {
	void setOnClickLoadIcon(String schoolIcon,String companyIcon) ;
	 List<UserEducationEntity> getEducationList();
	 UserEntity getUser_2();
}
