/*
 * Checks SiTef settings in a fixed order: all four must be non-empty, company and branch at most
 * four characters, PDV at most three and outside 900–999; the first broken rule throws
 * SitefValidacaoException.
 */
package br.com.lanbemex.sitef;

import org.apache.commons.lang.StringUtils;

public abstract class SitefValidacao {

	public static void validar(String enderecoServidorSitef, String numEmpresa, String numFilial, String numPdv) throws SitefValidacaoException{
		
		if (StringUtils.isEmpty(enderecoServidorSitef)){
			throw new SitefValidacaoException("É necessário configurar o IP do servidor SiTef");
		}
		
		if (StringUtils.isEmpty(numEmpresa)){
			throw new SitefValidacaoException("É necessário configurar o número da empresa");
		}
		
		if (StringUtils.isEmpty(numFilial)){
			throw new SitefValidacaoException("É necessário configurar o número da filiar");
		}
		
		if (StringUtils.isEmpty(numPdv)){
			throw new SitefValidacaoException("É necessário configurar o número do PDV");
		}
		
		// Trimming comes after the emptiness checks, so length limits apply to trimmed text, e.g.
		// " 0001 " passes as 0001.
		numEmpresa = numEmpresa.trim();
		numFilial  = numFilial.trim();
		numPdv     = numPdv.trim();
		
		if (numEmpresa.length() > 4){
			throw new SitefValidacaoException("O número da empresa está configurado errado. Deve ter 4 dígitos.");
		}
		
		if (numFilial.length() > 4){
			throw new SitefValidacaoException("O número da filial está configurado errado. Deve ter 4 dígitos.");
		}
		
		if (numPdv.length() > 3){
			throw new SitefValidacaoException("O número do PDV está configurado errado. Deve ter 3 dígitos.");
		}
		
		// A non-numeric PDV makes parseInt throw NumberFormatException instead.
		int intPdv = Integer.parseInt(numPdv);
		
		// With at most three digits, PDV 950 is rejected while 899 passes.
		if (intPdv >= 900 && intPdv <= 999){
			throw new SitefValidacaoException("O número do PDV está ocupando a faixa" +
					" destinada ao SiTef(900 -9999).");
			
		}
		
	}
	 
}
