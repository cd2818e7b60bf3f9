/*
 * Groups ten values (a user name, an item name and address, three virt counts, a generation date,
 * a report title and two item counts) into a mutable bean bound to JSON by Jackson. Values go in
 * through chaining methods that return this or through void setters, and come out through getters
 * annotated with the same JSON keys as the fields. Nothing checks the values against one another,
 * so counts may be null, negative or inconsistent, such as more running virts than allowed.
 * equals, hashCode and toString each walk all ten fields in declaration order.
 */
package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.util.Date;
import java.util.Objects;

public class CommonPdfData {
    @JsonProperty("userName")
    private String userName = null;

    @JsonProperty("itemName")
    private String itemName = null;

    @JsonProperty("itemAddress")
    private String itemAddress = null;

    /**
     * The three virt counts are boxed Integers, so each may be null on its own; unboxing a null
     * one into an int throws NullPointerException.
     */
    @JsonProperty("runningVirts")
    private Integer runningVirts = null;

    @JsonProperty("virtsAllowedToRun")
    private Integer virtsAllowedToRun = null;

    @JsonProperty("totalVirts")
    private Integer totalVirts = null;

    /**
     * java.util.Date is mutable and is stored and returned by reference, so changing a Date after
     * passing it in or getting it back also changes this object's equals and hashCode results.
     */
    @JsonProperty("generationDate")
    private Date generationDate = null;

    @JsonProperty("reportTitle")
    private String reportTitle = null;

    /**
     * Both item counts are Long, and nothing here requires reportItemCount to be at most
     * totalItemCount.
     */
    @JsonProperty("reportItemCount")
    private Long reportItemCount = null;

    @JsonProperty("totalItemCount")
    private Long totalItemCount = null;

    public CommonPdfData userName(String userName) {
        this.userName = userName;
        return this;
    }

    @JsonProperty("userName")
    @ApiModelProperty("")
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public CommonPdfData itemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    @JsonProperty("itemName")
    @ApiModelProperty("")
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public CommonPdfData itemAddress(String itemAddress) {
        this.itemAddress = itemAddress;
        return this;
    }

    @JsonProperty("itemAddress")
    @ApiModelProperty("")
    public String getItemAddress() {
        return itemAddress;
    }

    public void setItemAddress(String itemAddress) {
        this.itemAddress = itemAddress;
    }

    /**
     * Chaining setter: it stores the value as given and returns this, so new
     * CommonPdfData().runningVirts(3).virtsAllowedToRun(5).totalVirts(8) fills all three counts in
     * one expression.
     */
    public CommonPdfData runningVirts(Integer runningVirts) {
        this.runningVirts = runningVirts;
        return this;
    }

    @JsonProperty("runningVirts")
    @ApiModelProperty("")
    public Integer getRunningVirts() {
        return runningVirts;
    }

    public void setRunningVirts(Integer runningVirts) {
        this.runningVirts = runningVirts;
    }

    public CommonPdfData virtsAllowedToRun(Integer virtsAllowedToRun) {
        this.virtsAllowedToRun = virtsAllowedToRun;
        return this;
    }

    @JsonProperty("virtsAllowedToRun")
    @ApiModelProperty("")
    public Integer getVirtsAllowedToRun() {
        return virtsAllowedToRun;
    }

    public void setVirtsAllowedToRun(Integer virtsAllowedToRun) {
        this.virtsAllowedToRun = virtsAllowedToRun;
    }

    public CommonPdfData totalVirts(Integer totalVirts) {
        this.totalVirts = totalVirts;
        return this;
    }

    @JsonProperty("totalVirts")
    @ApiModelProperty("")
    public Integer getTotalVirts() {
        return totalVirts;
    }

    public void setTotalVirts(Integer totalVirts) {
        this.totalVirts = totalVirts;
    }

    public CommonPdfData generationDate(Date generationDate) {
        this.generationDate = generationDate;
        return this;
    }

    @JsonProperty("generationDate")
    @ApiModelProperty("")
    @Valid

    public Date getGenerationDate() {
        return generationDate;
    }

    public void setGenerationDate(Date generationDate) {
        this.generationDate = generationDate;
    }

    public CommonPdfData reportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
        return this;
    }

    @JsonProperty("reportTitle")
    @ApiModelProperty("")
    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public CommonPdfData reportItemCount(Long reportItemCount) {
        this.reportItemCount = reportItemCount;
        return this;
    }

    @JsonProperty("reportItemCount")
    @ApiModelProperty("")
    public Long getReportItemCount() {
        return reportItemCount;
    }

    public void setReportItemCount(Long reportItemCount) {
        this.reportItemCount = reportItemCount;
    }

    public CommonPdfData totalItemCount(Long totalItemCount) {
        this.totalItemCount = totalItemCount;
        return this;
    }

    @JsonProperty("totalItemCount")
    @ApiModelProperty("")
    public Long getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(Long totalItemCount) {
        this.totalItemCount = totalItemCount;
    }


    @Override
    public boolean equals(Object o) {
        // The identity check skips the ten field comparisons when an object is compared with
        // itself.
        if (this == o) {
            return true;
        }
        // getClass() equality means a subclass instance never equals a plain CommonPdfData, which
        // keeps equals symmetric across the hierarchy.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CommonPdfData commonPdfData = (CommonPdfData) o;
        // Dates compare by their millisecond value through Date.equals, so two distinct Date
        // objects for the same instant count as equal.
        return Objects.equals(userName, commonPdfData.userName) &&
               Objects.equals(itemName, commonPdfData.itemName) &&
               Objects.equals(itemAddress, commonPdfData.itemAddress) &&
               Objects.equals(runningVirts, commonPdfData.runningVirts) &&
               Objects.equals(virtsAllowedToRun, commonPdfData.virtsAllowedToRun) &&
               Objects.equals(totalVirts, commonPdfData.totalVirts) &&
               Objects.equals(generationDate, commonPdfData.generationDate) &&
               Objects.equals(reportTitle, commonPdfData.reportTitle) &&
               Objects.equals(reportItemCount, commonPdfData.reportItemCount) &&
               Objects.equals(totalItemCount, commonPdfData.totalItemCount);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, in the same order, so equal objects hash alike;
        // a null field contributes 0 to the hash.
        return Objects.hash(userName, itemName, itemAddress, runningVirts, virtsAllowedToRun, totalVirts, generationDate, reportTitle, reportItemCount, totalItemCount);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class CommonPdfData {\n");

        sb.append("    userName: ").append(toIndentedString(userName)).append("\n");
        sb.append("    itemName: ").append(toIndentedString(itemName)).append("\n");
        sb.append("    itemAddress: ").append(toIndentedString(itemAddress)).append("\n");
        sb.append("    runningVirts: ").append(toIndentedString(runningVirts)).append("\n");
        sb.append("    virtsAllowedToRun: ").append(toIndentedString(virtsAllowedToRun)).append("\n");
        sb.append("    totalVirts: ").append(toIndentedString(totalVirts)).append("\n");
        // generationDate is printed through Date.toString, which formats in the JVM's default time
        // zone, so the same object can print differently on differently configured machines.
        sb.append("    generationDate: ").append(toIndentedString(generationDate)).append("\n");
        sb.append("    reportTitle: ").append(toIndentedString(reportTitle)).append("\n");
        sb.append("    reportItemCount: ").append(toIndentedString(reportItemCount)).append("\n");
        sb.append("    totalItemCount: ").append(toIndentedString(totalItemCount)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Indents continuation lines by four spaces; single-line values such as counts or names
        // come back unchanged, and null becomes the text null.
        return o.toString().replace("\n", "\n    ");
    }
}
