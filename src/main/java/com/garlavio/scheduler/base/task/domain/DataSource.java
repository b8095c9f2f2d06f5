/*
 * Plain bean for one data source row with id, name and a free-text remark; the controller tests
 * create it through /datasource/add and read it back from the list pages.
 */
package com.garlavio.scheduler.base.task.domain;

/**
 * 数据源 (datasource); name is the routing key an instruction names.
 */
public class DataSource {

    private Long id;
    private String name;
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
