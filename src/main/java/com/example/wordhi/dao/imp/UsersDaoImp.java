/*
 * Implements the users DAO interface without adding any members of its own.
 */
package com.example.wordhi.dao.imp;

import com.example.wordhi.dao.ContentBeanDao;

public class UsersDaoImp implements ContentBeanDao.UsersBeanDao {

}
