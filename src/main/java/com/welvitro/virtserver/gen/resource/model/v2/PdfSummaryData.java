/*
 * Pairs one CommonPdfData header with a list of VirtDetail entries in a bean bound to JSON by
 * Jackson. The list can be supplied whole through virts or setVirts, or grown one entry at a time
 * through addVirtsItem, which creates the list on first use. equals, hashCode and toString cover
 * both fields and defer to the nested objects' own methods.
 */
package com.welvitro.virtserver.gen.resource.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PdfSummaryData {
    @JsonProperty("data")
    private CommonPdfData data = null;

    /**
     * Starts null rather than empty, so getVirts returns null until a list is set or an item is
     * added.
     */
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

    /**
     * Keeps the caller's list itself rather than a copy, so later addVirtsItem calls append to
     * that same list and throw UnsupportedOperationException if it cannot grow, as with a list
     * from List.of.
     */
    public PdfSummaryData virts(List<VirtDetail> virts) {
        this.virts = virts;
        return this;
    }

    public PdfSummaryData addVirtsItem(VirtDetail virtsItem) {
        // The list is created lazily, so the first call on a fresh object yields a one-element
        // ArrayList; a null item is added like any other.
        if (this.virts == null) {
            this.virts = new ArrayList<VirtDetail>();
        }
        this.virts.add(virtsItem);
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
        // List.equals compares element by element in order, so the same details in a different
        // order make the objects unequal.
        return Objects.equals(data, pdfSummaryData.data) &&
               Objects.equals(virts, pdfSummaryData.virts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(data, virts);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class PdfSummaryData {\n");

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
