/*
 * Checked exception carrying the message of a failed SiTef settings check.
 */
package br.com.lanbemex.sitef;

public class SitefValidacaoException extends Exception {

	public SitefValidacaoException(String message) {
		super(message);
	}

}
