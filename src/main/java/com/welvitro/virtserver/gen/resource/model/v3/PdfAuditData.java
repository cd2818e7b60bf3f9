/*
 * Holds the body of an audit report request: the common report data and a list of audit details,
 * both types from the v2 model, under the JSON names data and actions. Fluent methods return this
 * for chaining, and equality, hashing and the text form cover both fields.
 */
package com.welvitro.virtserver.gen.resource.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.virtserver.gen.resource.model.v2.AuditDetail;
import com.welvitro.virtserver.gen.resource.model.v2.CommonPdfData;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Objects;

/**
 * Body of the audit PDF report; the same JSON as the v2 report body.
 */
public class PdfAuditData {
    @JsonProperty("data")
    private CommonPdfData data = null;

    @JsonProperty("actions")
    private List<AuditDetail> actions = null;

    public PdfAuditData data(CommonPdfData data) {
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

    public PdfAuditData actions(List<AuditDetail> actions) {
        this.actions = actions;
        return this;
    }

    @JsonProperty("actions")
    @ApiModelProperty("")
    @Valid

    public List<AuditDetail> getActions() {
        return actions;
    }

    public void setActions(List<AuditDetail> actions) {
        this.actions = actions;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PdfAuditData pdfAuditData = (PdfAuditData) o;
        // How data and the list's elements compare depends on the equals of CommonPdfData and
        // AuditDetail; the list itself compares in order.
        return Objects.equals(data, pdfAuditData.data) &&
               Objects.equals(actions, pdfAuditData.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data, actions);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class PdfAuditData {\n");

        sb.append("    data: ").append(toIndentedString(data)).append("\n");
        sb.append("    actions: ").append(toIndentedString(actions)).append("\n");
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
        // Keeps the multi-line text of nested objects indented under their field in toString.
        return o.toString().replace("\n", "\n    ");
    }
}
