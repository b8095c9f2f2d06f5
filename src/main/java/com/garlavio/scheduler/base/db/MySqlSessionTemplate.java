/*
 * Adds nothing to the MyBatis SqlSessionTemplate; its one constructor hands the session factory
 * straight to the superclass.
 */
package com.garlavio.scheduler.base.db;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * desc: 项目使用的SqlSessionTemplate
 *
 */
public class MySqlSessionTemplate extends SqlSessionTemplate {

    public MySqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
        super(sqlSessionFactory);
    }
}
