/*
 * Static helpers that format values for SiTef fields and turn the card-brand code from a query
 * response into a display name. SitefInternet calls formatarNumLoja when building its library
 * instance, formatarValorCobradoInternet for sale and cancellation amounts, and
 * getDescricaoBandeiraCartao after each card query. The class is abstract and holds only static
 * methods.
 */
package br.com.lanbemex.sitef;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Funcoes auxiliares para tratar as informaoes para e do sitef
 * 
 */
public abstract class SitefUtils {

	/**
	 * Formata o numero do PDV para ser usado como identificador de terminal no SITEF, no formato "SE000" seguido do PDV com 3 digitos.
	 * 
	 * @param numPdv
	 * @return numTerminal no formato padrao para o SITEF.
	 */
	public static String formatarNumTerminal(final String numPdv) {
		// "7" or " 7 " gives "SE000007". Longer input is not cut, so "1234" gives "SE0001234". A
		// null argument throws NullPointerException from trim.
		return "SE000" + StringUtils.leftPad(numPdv.trim(), 3, "0");
	}

	/**
	 * Formata o numero de loja e filial para serem usados como identificador no SITEF
	 * 
	 * @param numEmpresa
	 * @param numFilial
	 * @return
	 */
	public static String formatarNumLoja(final String numEmpresa, final String numFilial) {
		// Only numFilial is trimmed; numEmpresa is padded as given. For example, "12" and " 3"
		// give "00120003". Parts longer than four characters are kept whole, which changes the
		// total length.
		return StringUtils.leftPad(numEmpresa, 4, "0") + StringUtils.leftPad(numFilial.trim(), 4, "0");
	}

	/**
	 * Formata os valores cobrados para serem mandados para o SITEF
	 * 
	 * @param valor
	 * @return String
	 */
	public static String formatarValorCobradoInternet(final BigDecimal valor) {
		// The en-US symbols force '.' as the decimal separator whatever the default locale, and
		// the pattern has no grouping, so dropping the dot leaves whole cents. For example, 1234.5
		// gives "1234.50" and then "123450", and 0.07 gives "007". Extra decimals are rounded
		// HALF_EVEN, DecimalFormat's default, so 2.345 gives "234".
		final DecimalFormat df = new DecimalFormat("#########0.00", DecimalFormatSymbols.getInstance(new Locale("en", "USA")));
		return df.format(valor).replaceAll("\\.", "");
	}

	public static String getDescricaoBandeiraCartao(final String codigoBandeira) {
		System.out.println("CODIGO DA BANDEIRA QUE O SITEF RETORNA: "+codigoBandeira);
		// Trimming lets codes with spaces around them match, and a null code stays null and
		// reaches the default. A match needs the exact five-character text, so "1" does not match
		// "00001".
		final String codBandeira = StringUtils.trim(codigoBandeira);
		// Codes are compared in order and the first match returns. Any unlisted code, including
		// null, gives the same "NAO IDENTIFICADA" as "00000".
		if ("00000".equals(codBandeira)) {
			return "NAO IDENTIFICADA";
		}
		if ("00001".equals(codBandeira)) {
			return "Visa";
		}
		if ("00002".equals(codBandeira)) {
			return "Mastercard";
		}
		if ("00003".equals(codBandeira)) {
			return "Diners";
		}
		if ("00004".equals(codBandeira)) {
			return "American Express";
		}
		if ("00005".equals(codBandeira)) {
			return "Sollo";
		}
		if ("00006".equals(codBandeira)) {
			return "Sidecard (Redecard)";
		}
		if ("00007".equals(codBandeira)) {
			return "Private Label (Redecard)";
		}
		if ("00008".equals(codBandeira)) {
			return "Redeshop";
		}
		if ("00010".equals(codBandeira)) {
			return "Fininvest (Visanet)";
		}
		if ("00011".equals(codBandeira)) {
			return "JCB";
		}
		if ("00012".equals(codBandeira)) {
			return "Hipercard";
		}
		if ("00013".equals(codBandeira)) {
			return "Aura";
		}
		if ("00014".equals(codBandeira)) {
			return "Losango";
		}
		if ("00015".equals(codBandeira)) {
			return "Sorocred";
		}
		if ("00030".equals(codBandeira)) {
			return "Cabal";
		}
		if ("00031".equals(codBandeira)) {
			return "Elo";
		}
		if ("00033".equals(codBandeira)) {
			return "Policard";
		}
		if ("00035".equals(codBandeira)) {
			return "Banescard";
		}
		if ("00038".equals(codBandeira)) {
			return "Cetelem";
		}
		if ("00041".equals(codBandeira)) {
			return "Sicredi";
		}
		if ("00043".equals(codBandeira)) {
			return "Coopercred";
		}
		if ("00045".equals(codBandeira)) {
			return "A Vista";
		}
		if ("00057".equals(codBandeira)) {
			return "Credisystem";
		}
		if ("00058".equals(codBandeira)) {
			return "Banpara";
		}
		if ("00060".equals(codBandeira)) {
			return "Amazoncard";
		}
		if ("00061".equals(codBandeira)) {
			return "Yamada";
		}
		if ("00062".equals(codBandeira)) {
			return "Goiascard";
		}
		if ("00063".equals(codBandeira)) {
			return "Credpar";
		}
		if ("00064".equals(codBandeira)) {
			return "Boticario";
		}
		if ("00065".equals(codBandeira)) {
			return "Ascard";
		}
		if ("00066".equals(codBandeira)) {
			return "Jetpar";
		}
		if ("00067".equals(codBandeira)) {
			return "Maxxcard";
		}
		if ("00068".equals(codBandeira)) {
			return "Garantido";
		}
		if ("00069".equals(codBandeira)) {
			return "Amazon Prime";
		}
		if ("00070".equals(codBandeira)) {
			return "CredZ";
		}
		if ("00071".equals(codBandeira)) {
			return "Credishop";
		}
		if ("00073".equals(codBandeira)) {
			return "Libercard";
		}
		// This is the only listed code that does not start with "00".
		if ("20073".equals(codBandeira)) {
			return "Maxxicard";
		}
		if ("00078".equals(codBandeira)) {
			return "Peela";
		}
		if ("00084".equals(codBandeira)) {
			return "Banrisul";
		}
		if ("00086".equals(codBandeira)) {
			return "Verdecard";
		}
		if ("00087".equals(codBandeira)) {
			return "Refeisul";
		}
		if ("00090".equals(codBandeira)) {
			return "CalCard";
		}
		if ("00091".equals(codBandeira)) {
			return "Banese";
		}
		// Codes "00093" and "00094" both map to the same name.
		if ("00093".equals(codBandeira)) {
			return "Tricard";
		}
		if ("00094".equals(codBandeira)) {
			return "Tricard";
		}
		if ("00095".equals(codBandeira)) {
			return "Apolo Card";
		}
		if ("00096".equals(codBandeira)) {
			return "Global Cooper";
		}
		if ("00097".equals(codBandeira)) {
			return "Pra Ti";
		}
		if ("00098".equals(codBandeira)) {
			return "SupperCard";
		}
		if ("00099".equals(codBandeira)) {
			return "Qualita Card";
		}
		if ("00101".equals(codBandeira)) {
			return "TecBiz";
		}
		if ("00102".equals(codBandeira)) {
			return "Todo";
		}
		if ("00104".equals(codBandeira)) {
			return "Vecell Card";
		}
		if ("00105".equals(codBandeira)) {
			return "MaxxVan";
		}
		if ("00107".equals(codBandeira)) {
			return "Accentiv";
		}
		if ("00108".equals(codBandeira)) {
			return "ASPEB";
		}
		if ("00109".equals(codBandeira)) {
			return "Vale Express";
		}
		if ("00114".equals(codBandeira)) {
			return "Daycard";
		}
		// This default is returned for every code not matched above.
		return "NAO IDENTIFICADA";
	}
}
