/*
 * Holds one person entry with a PYF key, a name, a phone and three int flags, each read and
 * written by a plain getter and setter, with no logic of its own.
 */
package com.galnorix.schoolink.bean;

public class AddPeopleData {
	
		/* {"PYF":"","Name":"","Telnum":" ","SendState ":"0","Type":"2","InClass":"1"} */
	
		String PYF;
		String Name;
		String Telnum;
		/**
		 * The sample record quotes these flag values as text, such as "0", but the fields are
		 * ints, so whatever fills them must convert the text.
		 */
		int SendState ;
		int Type;
		int InClass;
		public String getPYF() {
			return PYF;
		}
		public void setPYF(String pYF) {
			PYF = pYF;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getTelnum() {
			return Telnum;
		}
		public void setTelnum(String telnum) {
			Telnum = telnum;
		}
		public int getSendState() {
			return SendState;
		}
		public void setSendState(int sendState) {
			SendState = sendState;
		}
		public int getType() {
			return Type;
		}
		public void setType(int type) {
			Type = type;
		}
		public int getInClass() {
			return InClass;
		}
		public void setInClass(int inClass) {
			InClass = inClass;
		}
		
		
	
	

}
