/*
 * Checks that EstoqueNumTerminal, once given terminal 7, hands out "07" plus four digits in
 * sequence, jumping from 0899 to 1000 and wrapping from 9999 to 0000.
 */
package br.com.lanbemex.sitef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EstoqueNumTerminalTest {

	@Test
	public void numerosEmSequenciaPulandoAFaixaDoSitefEReiniciando() {
		EstoqueNumTerminal.defineTerminal(7);
		assertFalse(EstoqueNumTerminal.isTerminalInvalido());
		int anterior = Integer.parseInt(EstoqueNumTerminal.numTerminalDisponivel().substring(2));
		boolean pulou = false;
		boolean reiniciou = false;
		// 0 to 899 plus 1000 to 9999 is 9900 numbers, so 10000 calls pass both the jump and the
		// wrap whatever number the shared counter starts from.
		for (int i = 0; i < 10000; i++) {
			final String numTerminal = EstoqueNumTerminal.numTerminalDisponivel();
			assertEquals("07", numTerminal.substring(0, 2));
			final int atual = Integer.parseInt(numTerminal.substring(2));
			if (anterior == 899) {
				assertEquals(1000, atual);
				pulou = true;
			} else if (anterior == 9999) {
				assertEquals("070000", numTerminal);
				reiniciou = true;
			} else {
				assertEquals(anterior + 1, atual);
			}
			anterior = atual;
		}
		assertTrue(pulou && reiniciou);
	}
}
