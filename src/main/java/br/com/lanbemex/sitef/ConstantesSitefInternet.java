/*
 * Shared constants for the SiTef calls made by SitefInternet. MKT_ values are action codes passed
 * to LibSiTef.executa, and INDICE_ values are field indexes written with gravaCampo or read with
 * leCampo. The String constants are the exact texts compared against or written into those fields.
 * The values must match what the library expects.
 */
package br.com.lanbemex.sitef;

/**
 * Constantes importantes para uso do SITEF
 * 
 */
public interface ConstantesSitefInternet {
  /**
   * SitefInternet passes 1, 2 and 3 through executaAcao, which turns a negative result into an
   * exception, and passes 4 directly to executa in finalizaTransacao.
   */
  public static final int MKT_CONSULTA_CARTAO = 1;
  public static final int MKT_VENDA_SITEF = 2;
  public static final int MKT_CANCELA_SITEF = 3;
  public static final int MKT_FINALIZA_TRANSACAO = 4;

  public static final int INDICE_NUMERO_PARCELAS = 2;
  public static final int INDICE_TIPO_FINANCIAMENTO = 3;
  public static final int INDICE_NUMERO_CARTAO = 4;
  public static final int INDICE_DATA_VALIDADE_CARTAO = 5;
  public static final int INDICE_CODIGO_SEGURANCA = 6;
  public static final int INDICE_VALOR_COBRADO = 7;
  public static final int INDICE_DADOS_CONFIRMACAO = 9;
  public static final int INDICE_DATA = 13;
  public static final int INDICE_NSU_HOST = 15;
  public static final int INDICE_NUMERO_AUTORIZACAO = 17;
  public static final int INDICE_NSU_SITEF = 22;
  public static final int INDICE_TIPO_TRANSACAO = 83;
  public static final int INDICE_TIPO_CONFIRMACAO = 85;

  /**
   * SitefInternet only reads the indexes in this group after an action and never writes them.
   */
  public static final int INDICE_CODIGO_RESPOSTA_SITEF = 10;
  public static final int INDICE_TEXTO_PARA_EXIBICAO = 11;
  public static final int INDICE_CAPTURAR_CSEG = 33;
  public static final int INDICE_LINHAS_CUPOM_CLIENTE = 76;
  public static final int INDICE_BANDEIRA_CARTAO = 23;
  public static final int INDICE_NO_MINIMO_PARCELAS = 28;
  public static final int INDICE_NO_MAXIMO_PARCELAS = 29;
  public static final int INDICE_VENDA_AVISTA = 36;
  public static final int INDICE_VENDA_PARCELADA_ESTABELECIMENTO = 37;
  public static final int INDICE_VENDA_PARCELADA_ADMINISTRADORA = 38;

  /**
   * Compared with equals against the response field, so the three-character text must match
   * exactly; a reply of "0" or "00" counts as a refusal.
   */
  public static final String CODIGO_RESPOSTA_SITEF_SUCESSO = "000";
  public static final String CODIGO_SEGURANCA_OBRIGATORIO = "1";
  public static final String CODIGO_SEGURANCA_NAO_OBRIGATORIO = "0";
  public static final String CONFIRMAR_TRANSACAO = "0";
  public static final String CANCELAR_TRANSACAO = "1";
  public static final String TRANSACAO_TIPO_VENDA = "0";

  /**
   * venda writes TIPO_FINANCIAMENTO_ESTABELECIMENTO when more than one installment is requested.
   */
  public static final String TIPO_FINANCIAMENTO_PREDATADO = "2";
  public static final String TIPO_FINANCIAMENTO_OPERADORA = "3";
  public static final String TIPO_FINANCIAMENTO_ESTABELECIMENTO = "4";

}
