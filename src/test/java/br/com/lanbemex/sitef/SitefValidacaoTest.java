/*
 * Checks that SitefValidacao accepts a correct configuration and rejects each kind of error with
 * its exact message.
 */
package br.com.lanbemex.sitef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SitefValidacaoTest {

	@Test
	public void aceitaConfiguracaoCorretaERecusaCadaErroComSuaMensagem() throws SitefValidacaoException {
		// A padded empresa is accepted, and PDV 899 lies just below the range 900 to 9999 that 950
		// falls in.
		SitefValidacao.validar("localhost", " 12 ", "3", "899");
		assertRecusa("É necessário configurar o IP do servidor SiTef", "", "12", "3", "1");
		assertRecusa("O número da empresa está configurado errado. Deve ter 4 dígitos.", "localhost", "12345", "3", "1");
		assertRecusa("O número do PDV está ocupando a faixa destinada ao SiTef(900 -9999).", "localhost", "12", "3", "950");
	}

	/**
	 * Fails unless validar throws SitefValidacaoException with exactly this message.
	 */
	private static void assertRecusa(final String mensagem, final String endereco, final String empresa, final String filial, final String pdv) {
		try {
			SitefValidacao.validar(endereco, empresa, filial, pdv);
			fail("deveria recusar: " + mensagem);
		} catch (final SitefValidacaoException e) {
			assertEquals(mensagem, e.getMessage());
		}
	}
}
