/*
 * Drives SitefInternet against LibSiTef on localhost through the consult, charge, cancel and
 * failure paths, with each test opening its own session through sessao. The expected brands,
 * limits and messages follow from the rules LibSiTef applies to card prefix, Luhn check digit,
 * expiry and parcel count.
 */
package br.com.lanbemex.sitef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * Testes pelo SitefInternet sobre o LibSiTef de stubs/ em localhost.
 */
public class SitefInternetTest {
	private static final String VISA = "4111111111111111";
	/**
	 * December of next year as MMAA, so LibSiTef never sees the card as expired.
	 */
	private static final String VALIDADE = "12" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1).substring(2);

	private static SitefInternet sessao(final String cartao) throws Exception {
		return new SitefInternet("localhost", SitefUtils.formatarNumTerminal("1"), "12", "3", cartao, VALIDADE);
	}

	@Test
	public void consultaCartao() throws Exception {
		// Prefix 37 gives brand code 00004 in LibSiTef, which also demands a four-digit security
		// code; prefix 60 gives 00000, the only code for which no security code is checked.
		final SitefInternet amex = sessao("378282246310005");
		assertTrue(amex.consultarCartao());
		assertEquals("American Express", amex.getBandeiraCartao());
		assertEquals(Integer.valueOf(12), amex.getCantMaxParcelas());
		assertTrue(amex.isNecessitaCodigoSeguranca());

		final SitefInternet semCodigo = sessao("6011111111111117");
		assertTrue(semCodigo.consultarCartao());
		assertEquals("NAO IDENTIFICADA", semCodigo.getBandeiraCartao());
		assertFalse(semCodigo.isNecessitaCodigoSeguranca());
	}

	@Test
	public void consultaDeCartaoInvalidoRecusadaComMensagem() throws Exception {
		// Differs from VISA only in the last digit, so the Luhn check fails, and cobrar fails on
		// the same check.
		final SitefInternet sitef = sessao("4111111111111112");
		assertFalse(sitef.consultarCartao());
		assertEquals("Cartão inválido", sitef.getMensagemParaUsuario());
		assertFalse(sitef.cobrar("123", BigDecimal.TEN, 1));
	}

	@Test
	public void cobraAVistaEParceladoConfirmandoECancela() throws Exception {
		for (final int parcelas : new int[] { 1, 3 }) {
			final SitefInternet sitef = sessao(VISA);
			assertTrue(sitef.cobrar("123", new BigDecimal("10.50"), parcelas));
			assertNotNull(sitef.getNsu());
			assertNotNull(sitef.getNumAutorizacao());

			// EstoqueNumTerminal is static, so defineTerminal runs only on the first pass, and the
			// value is kept across loop turns and tests.
			if (EstoqueNumTerminal.isTerminalInvalido()) {
				EstoqueNumTerminal.defineTerminal(1);
			}
			final SitefInternet cancelamento = new SitefInternet("localhost", "12", "3", VISA, VALIDADE);
			// LibSiTef cancels only a confirmed sale that matches the fields sent, and then marks
			// it CANCELADA, so the identical second cancel finds nothing and is refused.
			assertTrue(cancelamento.cancela(VISA, sitef.getNsuHost(), new Date(), "123", new BigDecimal("10.50")));
			assertNotNull(cancelamento.getNsu());
			assertFalse(cancelamento.cancela(VISA, sitef.getNsuHost(), new Date(), "123", new BigDecimal("10.50")));
			assertEquals("Transação não encontrada para cancelamento", cancelamento.getMensagemParaUsuario());
		}
	}

	@Test
	public void cobrancaRecusadaComMensagem() throws Exception {
		final SitefInternet sitef = sessao(VISA);
		assertTrue(sitef.consultarCartao());
		// LibSiTef allows 1 to 12 parcels, so 13 is refused and no NSU is issued.
		assertFalse(sitef.cobrar("123", BigDecimal.TEN, 13));
		assertEquals("Número de parcelas inválido", sitef.getMensagemParaUsuario());
		assertNull(sitef.getNsu());
	}

	@Test
	public void falhaDeConexaoInformaOsDadosDaConexao() throws Exception {
		final SitefInternet sitef = new SitefInternet("sitef.invalido", "SE000001", "12", "3", VISA, VALIDADE);
		try {
			sitef.consultarCartao();
			fail("sem SiTef no endereco");
		} catch (final SitefInternetException e) {
			assertEquals("IP:sitef.invalido;numLoja:12;numFilial:3;numTerminal:SE000001 **  Não foi possivel iniciar uma transação", e.getLocalizedMessage());
		}
	}
}
