/*
 * Models one action of a rule: a type code (0 SMS, 1 EMAIL), a recipient, a message text and a
 * state, mapped to XML and to an ORMLite table. Its owning rule is a foreign object stored by id
 * in the ruleID column and kept out of XML; that column may not be null, so the rule must be set
 * before the action is saved.
 */
package com.brilavik.model.client.xml.travelGuard;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * represents a TravelGuard Action for the client, containing server IDs,
 * type (EMAIL / SMS) member and message 
 * 
 */
@Root(name = "Action")
@DatabaseTable(tableName = "TGRuleAction")
public class TGRuleAction {

	@Transient
	public static final int TYPE_SMS = 0;
	@Transient
	public static final int TYPE_EMAIL = 1;

	@Transient
	public static final int DISABLED = 2;
	@Transient
	public static final int DEACTIVATED = 0;
	@Transient
	public static final int ACTIVATED = 1;

	public static final String ID = "dataBaseId";
	public static final String HASCHANGES = "hasChanges";
	
	/**
	 * Primary key given, not generated; stays 0 when the XML omits the id attribute, and TGRule
	 * finds and replaces actions by this value.
	 */
	@Attribute(name = "id", required = false)
	@DatabaseField(columnName = ID, id = true)
	private long dataBaseId = 0;

	/**
	 * Stays -1 until set; getTypeName then reports EMAIL, since only 0 reads as SMS.
	 */
	@DatabaseField(columnName = "type")
	@Element(name = "typeCode", required = false)
	private int type = -1;

	@DatabaseField(columnName = "target")
	@Element(name = "recipient", required = false)
	private String target;

	@DatabaseField(columnName = "message")
	@Element(name = "text", required = false)
	private String message;

	@DatabaseField(columnName = "state")
	@Element(name = "stateCode", required = false)
	private int state = ACTIVATED;

	/**
	 * Local-only flag set through setChanged; TGRule.getChangedActionSize counts the actions that
	 * have it set.
	 */
	@DatabaseField(columnName = HASCHANGES)
	@Transient
	private boolean hasChanged = false;
	
	// Standard constructor
	public TGRuleAction() { }
	
	//defines foreign object, meaning this object can hold an object (ruleID) of another class (TGRule)
	@DatabaseField( canBeNull = false, foreign = true, columnName = "ruleID")
	@Transient
	private TGRule rule;
	
	public TGRule getRule() {
		return rule;
	}

	public void setRule(TGRule rule) {
		this.rule = rule;
	}

	public int getType() {
		return type;
	}

	@Transient
	public String getTypeName() {
		return type == TGRuleAction.TYPE_SMS ? "SMS" : "EMAIL";
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public long getDataBaseId() {
		return this.dataBaseId;
	}
	
	public void setDataBaseId(long id) {
		this.dataBaseId = id;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getState() {
		return state;
	}

	@Transient
	public String getStateName() {
		// Names come from TGRuleActionState's table (0 DISABLED, 1 ACTIVE, 2 DELETED); any other
		// code throws ArrayIndexOutOfBoundsException.
		return TGRuleActionState.getStateByIndex(this.state);
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	public void setChanged() {
		this.hasChanged = true;
	}
}
