package com.brilavik.model.client.xml.wallet;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored wallet entry: the user's account data for one service (e.g. "myHRS",
 * "SixtExpress"). Name, type and uniqueness come from its {@link WalletSkeleton.WalletEntrySkeleton},
 * which also tells which of the values are asked for. Kept only on the device.
 */
@DatabaseTable(tableName = "WalletEntry")
public class WalletEntry {

	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "type")
	private int type;

	@DatabaseField(columnName = "unique")
	private boolean unique;

	@DatabaseField(columnName = "username")
	private String username;

	@DatabaseField(columnName = "password")
	private String password;

	@DatabaseField(columnName = "cardnumber")
	private String cardnumber;

	/**
	 * Added in database version 6.
	 */
	@DatabaseField(columnName = "lastName")
	private String lastname;

	/**
	 * Copies name, type and uniqueness of the skeleton this entry is made from.
	 *
	 * @param skeleton the wallet type of this entry
	 */
	public void setInformation(WalletSkeleton.WalletEntrySkeleton skeleton) {
		this.name = skeleton.getName();
		this.type = skeleton.getType();
		this.unique = skeleton.isUnique();
	}

	/** @return the database id, 0 before the entry is first stored */
	public int getId() {
		return id;
	}

	/** @return the name of the wallet type, e.g. "myHRS" */
	public String getName() {
		return name;
	}

	/** @param name the name of the wallet type */
	public void setName(String name) {
		this.name = name;
	}

	/** @param type the wallet type */
	public void setType(int type) {
		this.type = type;
	}

	/** @param unique whether only one entry of this type may exist */
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/** @return the user name of the account */
	public String getUsername() {
		return username;
	}

	/** @param username the user name of the account */
	public void setUsername(String username) {
		this.username = username;
	}

	/** @return the password of the account */
	public String getPassword() {
		return password;
	}

	/** @param password the password of the account */
	public void setPassword(String password) {
		this.password = password;
	}

	/** @return the card or customer number */
	public String getCardnumber() {
		return cardnumber;
	}

	/** @param cardnumber the card or customer number */
	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	/** @return the last name of the account holder */
	public String getLastname() {
		return lastname;
	}

	/** @param lastname the last name of the account holder */
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
}
