/*
 * Checked exception that carries the SiTef address, store, branch and terminal of the failing
 * connection; getLocalizedMessage prefixes them to the message, so Throwable.toString shows where
 * the failure happened.
 */
package br.com.lanbemex.sitef;

/**
 * Exceção lançada pelo módulo do SITEF VIA INTERNET
 * 
 */
public class SitefInternetException extends Exception {
	private String enderecoSitef;
	private String numLoja;
	private String numFilial;
	private String numTerminal;

	public SitefInternetException(final String enderecoSitef, final String numLoja, final String numFilial, final String numTerminal,
			final String message, final Throwable cause) {
		super(message, cause);
		this.enderecoSitef = enderecoSitef;
		this.numLoja = numLoja;
		this.numFilial = numFilial;
		this.numTerminal = numTerminal;
	}

	/**
	 * numEmpresa is stored in numLoja, the same field the other constructor fills.
	 */
	public SitefInternetException(final String enderecoSitef, final String numEmpresa, final String numFilial, final String numTerminal,
			final String message) {
		super(message);
		this.enderecoSitef = enderecoSitef;
		this.numLoja = numEmpresa;
		this.numFilial = numFilial;
		this.numTerminal = numTerminal;
	}

	@Override
	public String getLocalizedMessage() {
		final String strTmp = super.getLocalizedMessage();
		// A null message stays null with no prefix. For example, a null address with store "12"
		// gives "IP:-;numLoja:12;numFilial:-;numTerminal:- ** " followed by the message.
		// getMessage is unaffected.
		return strTmp != null ? getInfoConexion() + " " + strTmp : strTmp;
	}

	private String getInfoConexion() {
		final StringBuilder sb = new StringBuilder("");
		sb.append("IP:").append(enderecoSitef != null ? enderecoSitef : "-");
		sb.append(";numLoja:").append(numLoja != null ? numLoja : "-");
		sb.append(";numFilial:").append(numFilial != null ? numFilial : "-");
		sb.append(";numTerminal:").append(numTerminal != null ? numTerminal : "-");
		sb.append(" ** ");
		return sb.toString();
	}

	public String getEnderecoSitef() {
		return enderecoSitef;
	}

	public void setEnderecoSitef(String enderecoSitef) {
		this.enderecoSitef = enderecoSitef;
	}

	public String getNumLoja() {
		return numLoja;
	}

	public void setNumLoja(String numLoja) {
		this.numLoja = numLoja;
	}

	public String getNumFilial() {
		return numFilial;
	}

	public void setNumFilial(String numFilial) {
		this.numFilial = numFilial;
	}

	public String getNumTerminal() {
		return numTerminal;
	}

	public void setNumTerminal(String numTerminal) {
		this.numTerminal = numTerminal;
	}

}
