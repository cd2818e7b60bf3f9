package com.welvitro.servicev.view.virt.behavior;

import javax.swing.DefaultComboBoxModel;

/**
 * The codes a virt can answer with during an error window. 200 means "no error"; the model starts
 * on the given code, or on 200 when the code is not listed.
 */
public class HttpStatusCodeComboBoxModel extends DefaultComboBoxModel<CompleteHttpStatus> {

	private static final Object[][] STATUSES = {
			{200, "OK (no errors)"},
			{400, "Bad Request"},
			{401, "Unauthorized"},
			{403, "Forbidden"},
			{404, "Not Found"},
			{405, "Method Not Allowed"},
			{408, "Request Timeout"},
			{409, "Conflict"},
			{429, "Too Many Requests"},
			{500, "Internal Server Error"},
			{501, "Not Implemented"},
			{502, "Bad Gateway"},
			{503, "Service Unavailable"},
			{504, "Gateway Timeout"}};

	public HttpStatusCodeComboBoxModel(int currentCode) {
		for (Object[] status : STATUSES) {
			CompleteHttpStatus item = new CompleteHttpStatus((Integer) status[0], (String) status[1]);
			addElement(item);
			if (item.getStatusCode() == currentCode) {
				setSelectedItem(item);
			}
		}
	}
}
