/*
 * Response wrapping one optional Status element, whose int code attribute, client id and error
 * message Simple XML fills. When the status element is absent, getStatus returns null.
 */
package com.brilavik.model.client.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class StatusResponse extends GeneralResponse {

    @Element(name="status", required=false)
	private Status status;

    public void setStatus(Status status){
		this.status = status;
	}

	public Status getStatus(){
		return status;
	}

	@Root(name="Status")
	public static class Status {
		/**
		 * A missing code attribute leaves 0.
		 */
		@Attribute(name="code", required=false)
		private int code;
		
		@Element(name="clientId",required=false)
		private String clientID;
		
		/**
		 * Defaults to an empty string, not null, so getErrorMsg returns "" when the element is
		 * absent.
		 */
		@Element(name="errorMsg", required=false)
		private String errorMsg = "";
		
		public void setCode(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}
		public String getErrorMsg() {
			return errorMsg;
		}
		public String getClientID() {
			return clientID;
		}
		public void setClientID(String clientID) {
			this.clientID = clientID;
		}
	}
}
