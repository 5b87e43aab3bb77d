/*
 * Form bean carrying one password string, null until setPassword is called.
 */
package com.selsarel.license.commands;

public class CertificatePasswordCommand {

	private String password;

	public CertificatePasswordCommand() {
	}

	public String getPassword(){
		return password;
	}

	public void setPassword(String password){
		this.password = password;
	}
}
