/*
 * Holds the body of a summary report request: the common report data and a list of per-Virt
 * details, both v2 model types, under the JSON names data and virts. Values are stored by
 * reference through the fluent methods or setters, and equals, hashCode and toString cover both
 * fields.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.virtserver.gen.resource.model.v2.CommonPdfData;
import com.welvitro.virtserver.gen.resource.model.v2.VirtDetail;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Objects;

/**
 * Body of the summary PDF report; the same JSON as the v2 report body.
 */
public class PdfSummaryData {
    @JsonProperty("data")
    private CommonPdfData data = null;

    @JsonProperty("virts")
    private List<VirtDetail> virts = null;

    public PdfSummaryData data(CommonPdfData data) {
        this.data = data;
        return this;
    }

    @JsonProperty("data")
    @ApiModelProperty("")
    @Valid

    public CommonPdfData getData() {
        return data;
    }

    public void setData(CommonPdfData data) {
        this.data = data;
    }

    public PdfSummaryData virts(List<VirtDetail> virts) {
        this.virts = virts;
        return this;
    }

    @JsonProperty("virts")
    @ApiModelProperty("")
    @Valid

    public List<VirtDetail> getVirts() {
        return virts;
    }

    public void setVirts(List<VirtDetail> virts) {
        this.virts = virts;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PdfSummaryData pdfSummaryData = (PdfSummaryData) o;
        // Requires the exact class; the result then depends on CommonPdfData.equals and on an
        // in-order, element-by-element comparison of the virts lists.
        return Objects.equals(data, pdfSummaryData.data) &&
               Objects.equals(virts, pdfSummaryData.virts);
    }

    @Override
    public int hashCode() {
        // Because the list is held by reference, changing it after storing it changes this hash.
        return Objects.hash(data, virts);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class PdfSummaryData {\n");

        // Nested objects print through their own toString, with each extra line indented four more
        // spaces.
        sb.append("    data: ").append(toIndentedString(data)).append("\n");
        sb.append("    virts: ").append(toIndentedString(virts)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }
}
