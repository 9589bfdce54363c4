package br.com.lanbemex.sitef;

import org.apache.commons.lang.StringUtils;

/**
 * como a gente usa um terminal virtual, um por transacao nao podemos deixar que um terminal seja usado enquanto ainda estamos na mesma
 * transacao, nem mesmo para outra instancia do SitefInternet. Entao vamos criar um metodo synchronizado para dar o terminal para o caller.
 * 
 */
public abstract class EstoqueNumTerminal {
	private static int numTerminal = -1; // prefixo usado para gerar o terminal; -1 enquanto nao definido
	private static int numContador = 0; // contador sequencial; a faixa de 900 a 999 e pulada

	public static boolean isTerminalInvalido() {
		return numTerminal == -1;
	}

	/**
	 * Shares the class lock with numTerminalDisponivel, so a prefix change never lands between
	 * increment and formatting.
	 */
	public static synchronized void defineTerminal(int terminal) {
		numTerminal = terminal;
	}

	/**
	 * Example: prefix 7 and counter 899 give "071000"; counter 9999 wraps to "070000". leftPad
	 * never truncates, so the id has 6 characters only while the prefix is 0 to 99.
	 */
	public static synchronized String numTerminalDisponivel() {
		// cria um numero de terminal viável para o SITEF: 2 digitos do terminal + 4 digitos do contador.

		numContador++;
		if (numContador >= 900 && numContador <= 999) {
			// pula a faixa de 900 a 999
			numContador = 1000;
		}
		if (numContador > 9999) {
			// reinicia o contador ao passar de 4 digitos
			numContador = 0;
		}

		return StringUtils.leftPad(String.valueOf(numTerminal), 2, "0") + StringUtils.leftPad(String.valueOf(numContador), 4, "0");
	}
}
