/*
 * Models one rule: a name, an event type, a minutes value, a state and a list of TGRuleAction
 * entries, mapped to XML and to an ORMLite table with the actions as an eager foreign collection.
 * Actions are reached by position through actionAt, which copies the list on each call, or by
 * dataBaseId through getAction and editAction. The hasChanged flag is stored only locally;
 * setChanged sets it and nothing in this class clears it.
 */
package com.brilavik.model.client.xml.travelGuard;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * represents a TravelGuard Rule for the client, containing server IDs, name and
 * {@TGRuleAction}.
 */
@Root(name = "ClientRule")
@DatabaseTable(tableName = "TGRule")
public class TGRule {

	public static final String						NAME		= "name";
	public static final String						STATE		= "state";
	public static final String						ID			= "id";
	public static final String						HASCHANGED	= "hasChanged";

	/**
	 * Rule state codes: 0 deactivated, 1 activated, 2 disabled; new rules start ACTIVATED.
	 */
	@Transient
	public static final int							DISABLED = 2;
	@Transient
	public static final int						ACTIVATED = 1;
	@Transient
	public static final int							DEACTIVATED = 0;

	@Attribute(name = "id", required = false)
	@DatabaseField(columnName = ID, id = true)
	private long									ruleID;

	@DatabaseField(columnName = NAME)
	@Element(name = "name", required = false)
	private String									name		= "";

	@DatabaseField(columnName = "eventType")
	@Element(name = "eventType", required = false)
	private String									eventType;

	/**
	 * Stays -1 when the minutes element is absent from the XML.
	 */
	@DatabaseField(columnName = "delayMinutes")
	@Element(name = "minutes", required = false)
	private int										delayMinutes = -1;


	@DatabaseField(columnName = "state")
	@Element(name = "stateCode", required = false)
	private int										state		= ACTIVATED;

	@DatabaseField(columnName = HASCHANGED)
	@Transient
	private boolean									hasChanged	= false;

	/**
	 * Loaded together with the rule; when read from the table, ORMLite fills it with its own
	 * collection type, so code here reaches positions only through the copy made by
	 * getTgActionList.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 99)
	@ElementList(name = "Actions", required = false)
	private Collection<TGRuleAction> tgActionList = new ArrayList<TGRuleAction>();

	// getters & setters
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEventType() {
		return this.eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public int getDelayMinutes() {
		return delayMinutes;
	}

	public void setDelayMinutes(int delayMinutes) {
		this.delayMinutes = delayMinutes;
	}

	public long getRuleID() {
		return ruleID;
	}

	public void setRuleID(long ruleID) {
		this.ruleID = ruleID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean hasChanged() {
		return this.hasChanged;
	}

	public void setChanged() {
		this.hasChanged = true;
	}

	
	/**
	 * adds an action to the rule
	 * @param action the action to add
	 */
	public void addAction( TGRuleAction action ) {
		tgActionList.add(action);
	}

	/**
	 * 
	 * @param index
	 * @return the TGRuleAction in the position <code>index</code>
	 */
	public TGRuleAction actionAt(int index) {
		// getTgActionList returns a fresh ArrayList, so the cast always holds; each call copies
		// the whole list, and an index out of range throws IndexOutOfBoundsException.
		ArrayList<TGRuleAction> arr = (ArrayList<TGRuleAction>) getTgActionList();
		return arr.get(index);

	}

	public Collection<TGRuleAction> getTgActionList(){
		return new ArrayList<TGRuleAction>( tgActionList );
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes the caller makes show in the rule.
	 */
	public void setTgActionList( ArrayList<TGRuleAction> list ) {
		this.tgActionList = list;
	}

	/**
	 * Linear search returning the first action with that id, or null when none has it.
	 */
	public TGRuleAction getAction(long id) {
		for( TGRuleAction action: tgActionList ) {
			if( id == action.getDataBaseId() ) {
				return action;
			}
		} return null;
	}

	// replaces the action with the same dataBaseId by the given one
	public void editAction( TGRuleAction action ) {

		int pos = -1;
		for( int i=0; i<this.tgActionList.size(); i++ ) {
			if( this.actionAt(i).getDataBaseId() == action.getDataBaseId() ) {
				pos = i;
				break;
			}
		}
		// The replacement is appended, so it moves to the end: actions with ids 5, 7, 9 edited at
		// id 7 become 5, 9, 7. If no action has the id, nothing is added.
		if( pos >= 0 ) {
			tgActionList.remove(actionAt(pos));
			tgActionList.add(action);
		}
	}

	/**
	 * remove all actions
	 */
	public void removeAllActions() {
		this.tgActionList.clear();
	}

	/**
	 * removes the TGRuleAction in position <code>index</code> from this
	 * TGRule
	 * 
	 * @param index
	 */
	public void removeActionAt(int index) {
		if( index >= 0 && index < this.tgActionList.size() ) {
			// remove(Object) relies on equals, which TGRuleAction does not override, so the exact
			// instance at that index is removed; indexes out of range are ignored.
			this.tgActionList.remove(actionAt(index));
		}
	}

	public int actionSize() {
		return tgActionList.size();
	}

	public ArrayList<TGRuleAction> getVisibleActions() {
		ArrayList<TGRuleAction> visActions = new ArrayList<TGRuleAction>();
		for( TGRuleAction tmp: tgActionList ) {
			// Keeps ACTIVATED actions and any state code other than 0 and 2.
			if( tmp.getState() != TGRuleAction.DISABLED
					&& tmp.getState() != TGRuleAction.DEACTIVATED )
				visActions.add(tmp);
		}
		return visActions;
	}

	public int getChangedActionSize() {
		int size = 0;
		// Each actionAt call copies the list, so this count does work quadratic in the number of
		// actions.
		for( int i=0; i<actionSize(); i++ ) {
			TGRuleAction action = actionAt(i);
			if( action.hasChanged() ) {
				size++;
			}
		} return size;
	}

	@Override
	public String toString( ) {
		return name;
	}
	
	/**
	 * print a rule to stdout
	 */
	public void printRule() {
		System.out.println("-> Rule: " + getName() 
				+ " minutes: " + getDelayMinutes()
				+ " id: " + getRuleID() + " eventType: "
				+ getEventType() + " state: " + getState() + " ischanges: "
				+ hasChanged());
	}

	/**
	 * @return always <code>null</code>
	 * @throws java.io.IOException
	 */
	public byte[] persistForTGUpdate() throws IOException {
		return null;
	}

}
