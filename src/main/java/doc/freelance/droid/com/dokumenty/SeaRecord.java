/*
 * Holds one sea-service entry: ship identity and registry fields, engine power and tonnage with
 * their units, and join and leave details. Power and weight are each kept as an int plus a unit
 * flag. The parse methods fill them from "number:unit" spec strings, and the label methods turn
 * them back into text. Equality and hash use only id.
 */
package doc.freelance.droid.com.dokumenty;

import android.util.Log;

import java.util.Date;

public class SeaRecord
{

	int id;
	String shipName;
	String shipType;
	String sign;
	String imo;
	String port;
	/**
	 * Read with hp: false means kilowatts in powerLabel.
	 */
	int power;
	boolean hp;
	/**
	 * Read with dwt: false means GRT in weightLabel.
	 */
	int weight;
	boolean dwt;
	String owner;
	String joinDate;
	String joinPlace;
	String leaveDate;
	String leavePlace;
	String voyageType;
	String rank;


    public SeaRecord() {
	}

	/**
	 * Power and weight arrive as spec strings; a spec that fails to parse leaves the value 0 and
	 * the flag false.
	 */
	public SeaRecord(int id, String shipName, String shipType, String sign, String imo, String port, String powerSpec, String weightSpec,
					 String owner, String joinDate, String joinPlace, String leaveDate, String leavePlace, String voyageType, String rank) 
	{
		super();
		this.id = id;
		this.shipName = shipName;
		this.shipType = shipType;
		this.sign = sign;
		this.imo = imo;
		this.port = port;
		setPowerSpec(powerSpec);
		setWeightSpec(weightSpec);
		this.owner = owner;
		this.joinDate = joinDate;
		this.joinPlace = joinPlace;
		this.leaveDate = leaveDate;
		this.leavePlace = leavePlace;
		this.voyageType = voyageType;
		this.rank = rank;
	}

	public SeaRecord(SeaRecord oldRecord) {
		// copy constructor
		this.id = -1000;
		this.shipName = oldRecord.shipName;
		this.shipType = oldRecord.shipType;
		this.sign = oldRecord.sign;
		this.imo = oldRecord.imo;
		this.port = oldRecord.port;
		this.hp = oldRecord.hp;
		this.power = oldRecord.power;
		this.dwt = oldRecord.dwt;
		this.weight = oldRecord.weight;
		this.owner = oldRecord.owner;
		this.joinPlace = oldRecord.joinPlace;
		this.joinDate = AppHelper.formatDefaultDate(new Date());
		this.leavePlace = oldRecord.leavePlace;
		this.voyageType = oldRecord.voyageType;
		this.rank = oldRecord.rank;

	}

	public SeaRecord(int i) {
		id = i;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShipName() {
		return shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	public String getShipType() {
		return shipType;
	}

	public void setShipType(String shipType) {
		this.shipType = shipType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getImo() {
		return imo;
	}

	public void setImo(String imo) {
		this.imo = imo;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public void setPowerSpec(String spec) {
		parsePowerSpec(spec);
	}

	public boolean isHp() {
		return hp;
	}

	public void setHp(boolean hp) {
		this.hp = hp;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean isDwt() {
		return dwt;
	}

	public void setDwt(boolean dwt) {
		this.dwt = dwt;
	}

	public void setWeightSpec(String spec) {
		parseWeightSpec(spec);
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(String joinDate) {
		this.joinDate = joinDate;
	}

	public String getJoinPlace() {
		return joinPlace;
	}

	public void setJoinPlace(String joinPlace) {
		this.joinPlace = joinPlace;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	public String getLeavePlace() {
		return leavePlace;
	}

	public void setLeavePlace(String leavePlace) {
		this.leavePlace = leavePlace;
	}

	public String getVoyageType() {
		return voyageType;
	}

	public void setVoyageType(String voyageType) {
		this.voyageType = voyageType;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	/**
	 * The units here are uppercase while the parsers compare lowercase with case-sensitive equals,
	 * so a label is not a valid spec.
	 */
	public String powerLabel() {
		return power + " " + (hp ? "HP" : "KW");
	}

	public String weightLabel() {
		return weight + " " + (dwt ? "DWT" : "GRT");
	}

	@Override
	public boolean equals(Object o) {
		boolean res;
		// self check
		if (this == o) {
			res = true;
		}
		else if (!(o instanceof SeaRecord)) {
			res = false;
		}
		else {
			SeaRecord other = (SeaRecord) o;
			// Only id is compared, so records with different contents but the same id are equal.
			res = id == other.id;
		}

		return res;
	}

	@Override
	public String toString() {
		return "SeaRecord{" + "id=" + id + ", shipName='" + shipName + '\'' + ", ship_type='" + shipType + '\'' + ", sign='" + sign + '\'' +
			   ", imo='" + imo + '\'' + ", port='" + port + '\'' + ", power=" + power + ", hp=" + hp + ", weight=" + weight + ", dwt=" +
			   dwt + ", owner='" +
			   owner + '\'' + ", joinDate='" + joinDate + '\'' + ", joinPlace='" + joinPlace + '\'' + ", leaveDate='" + leaveDate + '\'' +
			   ", leavePlace='" + leavePlace + '\'' + ", voyageType='" + voyageType + '\'' + ", rank='" + rank + '\'' + '}';
	}

	@Override
	public int hashCode() {
		// Depends only on id, which keeps it consistent with equals; overflow on large ids wraps
		// but still gives equal records equal hashes.
		return id * 377;
	}
	
	/**
	 * Example: "1200:hp" sets power 1200 and hp true, while "1200:kw" or any other second part
	 * sets hp false. A null spec, a spec without a colon, or a non-numeric number leaves both
	 * fields unchanged, because parseInt fails before either setter runs.
	 */
	public void parsePowerSpec(String spec) {
		if(spec != null) {
			String[] parts = spec.split(":");
			if(parts.length >= 2) {
				try {
					setPower( Integer.parseInt(parts[0]));
					setHp(parts[1].equals("hp") );
				} catch(Exception e) {
					Log.e("Dokumenty", "Error parsing id from DB: " );
				}
			}
		}
	}
	
	/**
	 * Follows the same rules as parsePowerSpec, with "dwt" as the only unit that sets the flag;
	 * for example, "5000:dwt" gives 5000 DWT.
	 */
	public void parseWeightSpec(String spec) {
		if (spec != null) {
			String[] parts = spec.split(":");
			if (parts.length >= 2) {
				try{
					setWeight( Integer.parseInt(parts[0]));
					setDwt(parts[1].equals("dwt") );
				}
				catch(Exception e){
					Log.e("Dokumenty", "Error parsing id from DB: " );
				}
			}
		}
	}


}
