/*
 * STAND-IN for Software Express's LibSiTef client library and the SiTef server behind it.
 * Written from how br.com.lanbemex.sitef.SitefInternet calls it, not from the maker's code: it never opens
 * a connection. One simulated server, shared by every LibSiTef in the JVM, answers for an address on this
 * machine (localhost or 127.x.x.x) only. A deployment uses Software Express's real libsitef.jar instead.
 */
package br.com.softwareexpress.sitef;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LibSiTef {
	private static final int ERRO_SEM_CONEXAO = -1;
	private static final int ERRO_VALOR_NULO = -2;
	private static final int ERRO_ACAO_INVALIDA = -3;
	private static final int ERRO_CAMPO_OBRIGATORIO = -4;
	private static final int ERRO_TRANSACAO_INEXISTENTE = -5;

	private static final String APROVADA = "000";
	private static final String RECUSADA = "005";

	private static final int MIN_PARCELAS = 1;
	private static final int MAX_PARCELAS = 12;

	private static final String PENDENTE = "PENDENTE";
	private static final String CONFIRMADA = "CONFIRMADA";
	private static final String DESFEITA = "DESFEITA";
	private static final String CANCELADA = "CANCELADA";

	/** o servidor simulado: as vendas aprovadas, pelos dados de confirmacao */
	private static final Map<String, String[]> vendas = new HashMap<String, String[]>();
	private static int ultimoNsu = 0;

	private final String enderecoSitef;
	private final String numTerminal;
	private final String numLoja;
	private final Map<Integer, String> gravados = new HashMap<Integer, String>();
	private final Map<Integer, String> resposta = new HashMap<Integer, String>();
	private final LinkedList<String> cupom = new LinkedList<String>();

	public LibSiTef(final String enderecoSitef, final String numTerminal, final String numLoja) {
		this.enderecoSitef = enderecoSitef;
		this.numTerminal = numTerminal;
		this.numLoja = numLoja;
	}

	public static String obtemVersao() {
		return "LibSiTef stand-in (stubs/) 1.0";
	}

	public int iniciaTransacao() {
		gravados.clear();
		resposta.clear();
		cupom.clear();
		final boolean local = "localhost".equals(enderecoSitef) || (enderecoSitef != null && enderecoSitef.matches("127(\\.\\d{1,3}){3}"));
		return local ? 0 : ERRO_SEM_CONEXAO;
	}

	public int gravaCampo(final int indice, final String valor) {
		if (valor == null) {
			return ERRO_VALOR_NULO;
		}
		gravados.put(indice, valor);
		return 0;
	}

	public String leCampo(final int indice) {
		return indice == 76 ? cupom.poll() : resposta.get(indice);
	}

	public String obtemDescricaoErro(final int codigo) {
		switch (codigo) {
		case ERRO_SEM_CONEXAO:
			return "Sem conexão com o SiTef em " + enderecoSitef;
		case ERRO_VALOR_NULO:
			return "Valor nulo para o campo";
		case ERRO_ACAO_INVALIDA:
			return "Ação desconhecida";
		case ERRO_CAMPO_OBRIGATORIO:
			return "Campo obrigatório não informado";
		case ERRO_TRANSACAO_INEXISTENTE:
			return "Transação pendente não encontrada";
		default:
			return "Erro " + codigo;
		}
	}

	public int executa(final int acao) {
		synchronized (vendas) {
			switch (acao) {
			case 1:
				return falta(4, 5) ? ERRO_CAMPO_OBRIGATORIO : consulta();
			case 2:
				return falta(4, 5, 7) ? ERRO_CAMPO_OBRIGATORIO : venda();
			case 3:
				return falta(4, 15, 13, 7) ? ERRO_CAMPO_OBRIGATORIO : cancela();
			case 4:
				return falta(9, 85) ? ERRO_CAMPO_OBRIGATORIO : finaliza();
			default:
				return ERRO_ACAO_INVALIDA;
			}
		}
	}

	private boolean falta(final int... indices) {
		for (final int indice : indices) {
			if (!gravados.containsKey(indice)) {
				return true;
			}
		}
		return false;
	}

	private int consulta() {
		final String bandeira = bandeira();
		if (bandeira != null) {
			responde(APROVADA, "Consulta efetuada");
			resposta.put(23, bandeira);
			resposta.put(33, "00000".equals(bandeira) ? "0" : "1");
			resposta.put(28, String.valueOf(MIN_PARCELAS));
			resposta.put(29, String.valueOf(MAX_PARCELAS));
			resposta.put(36, "1");
			resposta.put(37, "1");
			resposta.put(38, "0");
		}
		return 0;
	}

	private int venda() {
		final String bandeira = bandeira();
		if (bandeira == null) {
			return 0;
		}
		final String valor = gravados.get(7);
		final String parcelas = gravados.containsKey(2) ? gravados.get(2) : "1";
		final String codigoSeguranca = gravados.get(6);
		if (!valor.matches("\\d+") || Long.parseLong(valor) <= 0) {
			responde(RECUSADA, "Valor inválido");
		} else if (!parcelas.matches("\\d{1,2}") || Integer.parseInt(parcelas) < MIN_PARCELAS || Integer.parseInt(parcelas) > MAX_PARCELAS) {
			responde(RECUSADA, "Número de parcelas inválido");
		} else if (!"00000".equals(bandeira)
				&& (codigoSeguranca == null || !codigoSeguranca.matches("00004".equals(bandeira) ? "\\d{4}" : "\\d{3}"))) {
			responde(RECUSADA, "Código de segurança inválido");
		} else {
			responde(APROVADA, "Venda aprovada");
			vendas.put(aprova("VENDA", valor), new String[] { PENDENTE, gravados.get(4), resposta.get(15), resposta.get(13), valor });
		}
		return 0;
	}

	private int finaliza() {
		final String[] venda = vendas.get(gravados.get(9));
		if (venda == null || !PENDENTE.equals(venda[0])) {
			return ERRO_TRANSACAO_INEXISTENTE;
		}
		venda[0] = "0".equals(gravados.get(85)) ? CONFIRMADA : DESFEITA;
		responde(APROVADA, "Transação " + venda[0].toLowerCase());
		return 0;
	}

	private int cancela() {
		for (final String[] venda : vendas.values()) {
			if (CONFIRMADA.equals(venda[0]) && venda[1].equals(gravados.get(4)) && venda[2].equals(gravados.get(15))
					&& venda[3].equals(gravados.get(13)) && venda[4].equals(gravados.get(7))) {
				venda[0] = CANCELADA;
				responde(APROVADA, "Cancelamento aprovado");
				aprova("CANCELAMENTO", venda[4]);
				return 0;
			}
		}
		responde(RECUSADA, "Transação não encontrada para cancelamento");
		return 0;
	}

	/** valida cartao (4) e validade (5, MMAA); devolve o codigo da bandeira, ou null depois de recusar */
	private String bandeira() {
		final String cartao = gravados.get(4);
		final String validade = gravados.get(5);
		if (!cartao.matches("\\d{13,19}") || !luhn(cartao)) {
			responde(RECUSADA, "Cartão inválido");
			return null;
		}
		final Calendar hoje = Calendar.getInstance();
		if (!validade.matches("(0[1-9]|1[0-2])\\d\\d")
				|| (2000 + Integer.parseInt(validade.substring(2))) * 12 + Integer.parseInt(validade.substring(0, 2))
						< hoje.get(Calendar.YEAR) * 12 + hoje.get(Calendar.MONTH) + 1) {
			responde(RECUSADA, "Cartão vencido ou validade inválida");
			return null;
		}
		final int prefixo = Integer.parseInt(cartao.substring(0, 2));
		if (prefixo / 10 == 4) {
			return "00001";
		}
		if (prefixo >= 51 && prefixo <= 55) {
			return "00002";
		}
		if (prefixo == 34 || prefixo == 37) {
			return "00004";
		}
		return prefixo == 36 || prefixo == 38 ? "00003" : "00000";
	}

	private static boolean luhn(final String cartao) {
		int soma = 0;
		for (int i = 0; i < cartao.length(); i++) {
			int digito = cartao.charAt(cartao.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digito = digito * 2 > 9 ? digito * 2 - 9 : digito * 2;
			}
			soma += digito;
		}
		return soma % 10 == 0;
	}

	/** aprova a transacao com novo NSU; devolve os dados de confirmacao */
	private String aprova(final String titulo, final String valor) {
		final int nsu = ++ultimoNsu;
		final String data = new SimpleDateFormat("MMdd").format(new Date());
		final String autorizacao = String.format("%06d", Math.floorMod((gravados.get(4) + nsu).hashCode(), 1000000));
		final String dadosConfirmacao = numTerminal + ";" + nsu;
		resposta.put(22, String.format("%06d", nsu));
		resposta.put(15, String.format("%09d", 100000000 + nsu));
		resposta.put(17, autorizacao);
		resposta.put(13, data);
		resposta.put(9, dadosConfirmacao);
		final String cartao = gravados.get(4);
		final long centavos = Long.parseLong(valor);
		cupom.add("COMPROVANTE DE " + titulo);
		cupom.add("LOJA " + numLoja + " TERMINAL " + numTerminal);
		cupom.add("CARTAO ****" + cartao.substring(cartao.length() - 4) + " DATA " + data);
		cupom.add(String.format("VALOR %d,%02d", centavos / 100, centavos % 100));
		cupom.add("NSU " + resposta.get(22) + " AUT " + autorizacao);
		return dadosConfirmacao;
	}

	private void responde(final String codigo, final String texto) {
		resposta.put(10, codigo);
		resposta.put(11, texto);
	}
}
