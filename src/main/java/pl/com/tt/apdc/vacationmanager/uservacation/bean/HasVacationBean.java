/*
 * JAXB root element HasVacation, telling whether a user is on vacation and until when. JAXB binds
 * the fields directly, so marshalling reads the fields rather than the accessors, and writes them
 * in propOrder sequence. A field left null is omitted from the XML.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "HasVacation")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"userName",
		"hasVacation",
		"hasVacationUntil"
})
public class HasVacationBean {

	private String userName;
	private Boolean hasVacation;
	private Date hasVacationUntil;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getHasVacation() {
		return hasVacation;
	}

	public void setHasVacation(Boolean hasVacation) {
		this.hasVacation = hasVacation;
	}

	public Date getHasVacationUntil() {
		return hasVacationUntil;
	}

	public void setHasVacationUntil(Date hasVacationUntil) {
		this.hasVacationUntil = hasVacationUntil;
	}

}
