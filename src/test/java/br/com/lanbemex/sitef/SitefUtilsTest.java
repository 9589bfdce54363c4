/*
 * Pins the text formats SitefUtils produces for terminal, store, amount and card brand.
 */
package br.com.lanbemex.sitef;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class SitefUtilsTest {

	@Test
	public void formataTerminalLojaEValor() {
		assertEquals("SE000007", SitefUtils.formatarNumTerminal(" 7 "));
		assertEquals("00120003", SitefUtils.formatarNumLoja("12", " 3 "));
		assertEquals("1050", SitefUtils.formatarValorCobradoInternet(new BigDecimal("10.5")));
		// Amounts become cents: 10.5 gives 1050, and 19.996 rounds to 20.00, giving 2000.
		assertEquals("2000", SitefUtils.formatarValorCobradoInternet(new BigDecimal("19.996")));
	}

	@Test
	public void descreveBandeiraConhecidaEDesconhecida() {
		assertEquals("Mastercard", SitefUtils.getDescricaoBandeiraCartao(" 00002 "));
		assertEquals("NAO IDENTIFICADA", SitefUtils.getDescricaoBandeiraCartao("99999"));
	}
}
