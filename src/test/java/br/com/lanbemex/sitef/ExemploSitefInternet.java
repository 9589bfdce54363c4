/*
 * Runs one sale end to end from the command line: it checks the settings with SitefValidacao,
 * consults the card, charges it, then cancels that charge in a second SitefInternet session. The
 * charge's nsuHost links the two sessions, and every early return or exception still reaches the
 * finally block, which frees whichever session sitef holds at that point.
 */
package br.com.lanbemex.sitef;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;

/**
 * Exemplo do uso pela loja: consulta o cartao, cobra e cancela a cobranca.
 * 
 * Argumentos: enderecoSitef empresa filial pdv cartao validade(MMAA) codigoSeguranca valor parcelas
 */
public class ExemploSitefInternet {

	public static void main(final String[] args) {
		// Sends log4j output to the console with a default layout.
		BasicConfigurator.configure();
		final String endereco = args[0], empresa = args[1], filial = args[2], pdv = args[3], cartao = args[4], validade = args[5];
		final String codigoSeguranca = args[6];
		final BigDecimal valor = new BigDecimal(args[7]);
		try {
			SitefValidacao.validar(endereco, empresa, filial, pdv);
		} catch (final SitefValidacaoException e) {
			System.out.println("Configuração inválida: " + e.getMessage());
			return;
		}
		SitefInternet sitef = null;
		try {
			sitef = new SitefInternet(endereco, SitefUtils.formatarNumTerminal(pdv), empresa, filial, cartao, validade);
			if (!sitef.consultarCartao()) {
				System.out.println("Consulta recusada: " + sitef.getMensagemParaUsuario());
				return;
			}
			System.out.println("Consulta aprovada: bandeira=" + sitef.getBandeiraCartao() + ";maxParcelas=" + sitef.getCantMaxParcelas()
					+ ";necessitaCodigoSeguranca=" + sitef.isNecessitaCodigoSeguranca());

			if (!sitef.cobrar(codigoSeguranca, valor, Integer.valueOf(args[8]))) {
				System.out.println("Cobrança recusada: " + sitef.getMensagemParaUsuario());
				return;
			}
			System.out.println("Cobrança aprovada: nsu=" + sitef.getNsu() + ";nsuHost=" + sitef.getNsuHost() + ";autorizacao=" + sitef.getNumAutorizacao());
			// The charge session is freed here because sitef is reassigned below, and the finally
			// block only sees the last session.
			sitef.liberarRecursos();

			// The PDV is trimmed before parsing because parseInt rejects spaces; the terminal is
			// defined only while EstoqueNumTerminal reports it invalid, since that class keeps it
			// in static state.
			if (EstoqueNumTerminal.isTerminalInvalido()) {
				EstoqueNumTerminal.defineTerminal(Integer.parseInt(pdv.trim()));
			}
			// Kept before sitef is reassigned to the cancel session, which needs it to name the
			// charge to cancel.
			final String nsuHost = sitef.getNsuHost();
			sitef = new SitefInternet(endereco, empresa, filial, cartao, validade);
			final boolean cancelado = sitef.cancela(cartao, nsuHost, new Date(), codigoSeguranca, valor);
			System.out.println("Cancelamento " + (cancelado ? "aprovado" : "recusado") + ": " + sitef.getMensagemParaUsuario());
		} catch (final SitefInternetException e) {
			System.out.println("Erro no SiTef: " + e.getLocalizedMessage());
		} catch (final SitefValidacaoException e) {
			System.out.println("Configuração inválida: " + e.getMessage());
		} finally {
			if (sitef != null) {
				sitef.liberarRecursos();
			}
		}
	}
}
