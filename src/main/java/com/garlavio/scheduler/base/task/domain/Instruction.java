/*
 * Plain bean for one instruction: the ETL tests set it up to read rows with the SQL in
 * fromDataSourceText on the fromDataSource key and write them to the table named in
 * toDataSourceText on the toDataSource key. Instructions belong to a company through companyId,
 * and the list requests filter on it.
 */
package com.garlavio.scheduler.base.task.domain;

/**
 * ETL指令 (instruction); limitStart, limitEnd and pageIndex are for paging only.
 */
public class Instruction {

    private Long id;
    private Long companyId;
    /**
     * A second save with a code that already exists is refused with a duplicate-code message, as
     * addEditAndDuplicateCode shows with code E1 under company 71.
     */
    private String instructionCode;
    private String instructionName;
    /**
     * Key the select in fromDataSourceText runs on, for example order_dataSource in the ETL tests.
     */
    private String fromDataSource;
    private String fromDataSourceText;
    /**
     * Key of the target, for example finance; a failed copy records it as the dataSource of its
     * FailedParams.
     */
    private String toDataSource;
    private String toDataSourceText;
    private Integer isSingle;
    /**
     * A string ("1" or "0" in the tests), unlike the Integer isAvailable of
     * TaskInstructionRelation; /instruction/jasonlist returns only the instructions saved with
     * "1".
     */
    private String isAvailable;
    /**
     * The list request sends pageIndex and limitEnd: with pageIndex 2 and limitEnd 2 over three
     * rows the page holds only the third, so limitEnd acts as the page size there.
     */
    private Integer limitStart;
    private Integer limitEnd;
    private Integer pageIndex;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getInstructionCode() {
        return instructionCode;
    }

    public void setInstructionCode(String instructionCode) {
        this.instructionCode = instructionCode;
    }

    public String getInstructionName() {
        return instructionName;
    }

    public void setInstructionName(String instructionName) {
        this.instructionName = instructionName;
    }

    public String getFromDataSource() {
        return fromDataSource;
    }

    public void setFromDataSource(String fromDataSource) {
        this.fromDataSource = fromDataSource;
    }

    public String getFromDataSourceText() {
        return fromDataSourceText;
    }

    public void setFromDataSourceText(String fromDataSourceText) {
        this.fromDataSourceText = fromDataSourceText;
    }

    public String getToDataSource() {
        return toDataSource;
    }

    public void setToDataSource(String toDataSource) {
        this.toDataSource = toDataSource;
    }

    public String getToDataSourceText() {
        return toDataSourceText;
    }

    public void setToDataSourceText(String toDataSourceText) {
        this.toDataSourceText = toDataSourceText;
    }

    public Integer getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(Integer isSingle) {
        this.isSingle = isSingle;
    }

    public String getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public Integer getLimitStart() {
        return limitStart;
    }

    public void setLimitStart(Integer limitStart) {
        this.limitStart = limitStart;
    }

    public Integer getLimitEnd() {
        return limitEnd;
    }

    public void setLimitEnd(Integer limitEnd) {
        this.limitEnd = limitEnd;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }
}
