/*
 * Wraps one LibSiTef instance to query, charge and cancel a card over the internet. Each operation
 * opens a transaction with iniciaTransacao, writes input fields through gravaCampo, runs one
 * action through executaAcao and then reads the response fields with leCampo into instance fields
 * that the getters expose. cobrar depends on state left by consultarCartao (the security-code flag
 * and cartaoJahConsultado) and by venda (dadosConfirmacao), which finalizaTransacao sends back to
 * confirm or cancel. A negative library result becomes SitefInternetException, while a refused
 * response code returns false with the server text in mensagemParaUsuario.
 */
package br.com.lanbemex.sitef;

import br.com.softwareexpress.sitef.LibSiTef;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Nova classe para manipulacao da biblioteca LibSitef para realizar compras via WEB
 * 
 */
public class SitefInternet {
  private static Logger log = Logger.getLogger(SitefInternet.class);

  private final String enderecoSitef;
  private final String numLoja;
  private final String numFilial;
  private final String numTerminal;
  /**
   * numCartao and dataValidadeCartao are fixed at construction, so one instance serves one card
   * for query and sale; cancela takes its own card number as an argument instead.
   */
  private final String numCartao;
  private final String dataValidadeCartao;

  //Variaveis usadas para venda
  private String codigoSeguranca; // obrigatório para realizar uma venda
  /**
   * cobrar sets this together with codigoSeguranca and numParcelas just before venda reads them; a
   * numParcelas value above 1 turns the sale into an installment sale.
   */
  private BigDecimal valorCobrado;
  private Integer numParcelas; // 1 quando nao parcelado

  // dados lidos
  private String bandeiraCartao;
  /**
   * consultarCartao fills these from the response. limpiarDatosLeidosTarjeta resets them to 0 and
   * false before every query, so a field the server leaves null keeps the reset value rather than
   * a stale one.
   */
  private Integer cantMinParcelas;
  private Integer cantMaxParcelas;
  private Boolean vendaAVistaHabilitada;
  private Boolean vendaParceladaEstabelecimentoHabilitada;
  private Boolean vendaParceladaAdministradoraHabilitada;

  /**
   * This starts empty, but every operation sets it to null first, so the getter can return null
   * after a call that read no message, such as a successful query or sale.
   */
  private String mensagemParaUsuario = "";
  /**
   * This is true only after a successful query whose capture flag equals
   * CODIGO_SEGURANCA_OBRIGATORIO; venda writes the security code only when it is true.
   */
  private boolean necessitaCodigoSeguranca;

  private LibSiTef libSiTef;

  // dados de retorno de transacao
  private String numAutorizacao;
  private String dataFiscal;
  private String nsuHost; // Numero Sequencial Único da Transacao no Host
  private String nsu; // Numero Sequencial Único da Transacao no Sitef
  /**
   * Holds confirmation data from a successful sale or cancellation; finalizaTransacao sends it
   * back and returns without doing anything while it is null.
   */
  private String dadosConfirmacao;

  /**
   * Set after the first successful query and never cleared in this class, so later cobrar calls on
   * the same instance skip the query and reuse its flags.
   */
  private boolean cartaoJahConsultado;

  /**
   * Contrutor do objeto, instanciara as variaveis globais e tambem tentara elaborar uma instancia do LibSitef
   * 
   * @param enderecoSitef - IP de conexao
   * @param numTerminal
   * @param numEmpresa - completado com zeros ate 4 caracteres
   * @param numFilial - completado com zeros ate 4 caracteres
   * @param numCartao
   * @param dataValidadeCartao
   * @throws SitefValidacaoException
   * @throws SitefInternetException
   */
  public SitefInternet(final String enderecoSitef, final String numTerminal,
      final String numEmpresa, final String numFilial, final String numCartao,
      final String dataValidadeCartao) throws SitefValidacaoException, SitefInternetException {
    // Logs address, store, branch and terminal, but no card data.
    log.info("Instanciando o Sitef: enderecoSitef=" + enderecoSitef + ";numEmpresa=" + numEmpresa + ";numFilial=" + numFilial + ";numTerminal="
        + numTerminal + ";versionLibSitef=" + LibSiTef.obtemVersao());

    this.numTerminal = numTerminal;
    this.enderecoSitef = enderecoSitef;
    this.numLoja = numEmpresa;
    this.numFilial = numFilial;
    this.numCartao = numCartao;
    this.dataValidadeCartao = dataValidadeCartao;

    this.necessitaCodigoSeguranca = false;
    this.cartaoJahConsultado = false;

    // The store identifier is the company and branch numbers, each left-padded to four digits; for
    // example, "12" and "3" give "00120003".
    libSiTef = new LibSiTef(enderecoSitef, numTerminal, SitefUtils.formatarNumLoja(numEmpresa, numFilial));

    //Validar instancia do LibSiTef
    if (libSiTef == null) {
      throw new SitefInternetException(enderecoSitef, numLoja, numFilial, numTerminal, "Não foi possível criar uma instancia com os valores informados.");
    }
    // Gives the installment fields 0 and false before any query, so getCantMaxParcelas returns 0
    // rather than null on a new instance.
    this.limpiarDatosLeidosTarjeta();
  }

  public SitefInternet(final String enderecoSitef, final String numEmpresa, final String numFilial,
                       final String numCartao, final String dataValidadeCartao) throws SitefValidacaoException, SitefInternetException {
    // The terminal id is "SE" plus six digits from the synchronized EstoqueNumTerminal counter: a
    // two-digit prefix and a four-digit counter. For example, prefix 5 and counter 42 give
    // "SE050042", so each instance built this way gets its own terminal number.
    this(enderecoSitef, "SE" + EstoqueNumTerminal.numTerminalDisponivel(), numEmpresa, numFilial, numCartao, dataValidadeCartao);
  }

  /**
   * Only the installment and payment-mode fields are reset; bandeiraCartao keeps its last value
   * until the next query overwrites it.
   */
  private void limpiarDatosLeidosTarjeta() {
    cantMinParcelas = 0;
    cantMaxParcelas = 0;
    vendaAVistaHabilitada = false;
    vendaParceladaEstabelecimentoHabilitada = false;
    vendaParceladaAdministradoraHabilitada = false;
  }

  /**
   * Consultara os dados do cartão
   * 
   * @return
   * @throws SitefInternetException
   */
  public boolean consultarCartao() throws SitefInternetException {
    // Returns true only when the response code is "000" and the capture flag is "0" or "1"; any
    // other flag value throws. A refused card returns false, with the server text in
    // mensagemParaUsuario.
    boolean operacaoOK = false;

    this.limpiarDatosLeidosTarjeta();
    this.necessitaCodigoSeguranca = false;
    mensagemParaUsuario = null;

    log.info("consultarCartao= numCartao:" + getNumCartaoExibicao() + " validade:" + this.dataValidadeCartao);

    // Each of these steps throws SitefInternetException on a negative library result, so no
    // response is read after a failed start, write or execute.
    iniciaTransacao(); // se tiver erro ao iniciar a transacao isso dah uma throw
    gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_CARTAO, numCartao);
    gravaCampo(ConstantesSitefInternet.INDICE_DATA_VALIDADE_CARTAO, dataValidadeCartao);
    executaAcao(ConstantesSitefInternet.MKT_CONSULTA_CARTAO);

    String codigoResposta = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CODIGO_RESPOSTA_SITEF);

    if (!ConstantesSitefInternet.CODIGO_RESPOSTA_SITEF_SUCESSO.equals(codigoResposta)) {
      mensagemParaUsuario = libSiTef.leCampo(ConstantesSitefInternet.INDICE_TEXTO_PARA_EXIBICAO);
    } else {
      final String strNecessitaCodigoSeguranca = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CAPTURAR_CSEG);
      if (ConstantesSitefInternet.CODIGO_SEGURANCA_OBRIGATORIO.equals(strNecessitaCodigoSeguranca)) {
        necessitaCodigoSeguranca = true;
      } else if (!ConstantesSitefInternet.CODIGO_SEGURANCA_NAO_OBRIGATORIO.equals(strNecessitaCodigoSeguranca)) {
        throw new SitefInternetException(enderecoSitef, numLoja, numFilial, numTerminal, "Código de segurança inválido:"
            + libSiTef.leCampo(ConstantesSitefInternet.INDICE_CAPTURAR_CSEG));
      }
      operacaoOK = true;
      this.cartaoJahConsultado = true;
    }

    // Brand and installment data are read even when the query was refused, so after a refusal the
    // getters show whatever the server returned.
    bandeiraCartao = SitefUtils.getDescricaoBandeiraCartao(libSiTef.leCampo(ConstantesSitefInternet.INDICE_BANDEIRA_CARTAO));

    // A null field keeps the reset value 0, and a non-numeric value makes Integer.parseInt throw
    // NumberFormatException out of this method.
    String tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NO_MINIMO_PARCELAS);
    if (tmp != null) cantMinParcelas = Integer.parseInt(tmp);

    tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NO_MAXIMO_PARCELAS);
    if (tmp != null) cantMaxParcelas = Integer.parseInt(tmp);

    tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_VENDA_AVISTA);
    // Any non-null text other than "0" counts as enabled, so "1" and "2" both give true.
    if (tmp != null) vendaAVistaHabilitada = !tmp.equals("0");

    tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_VENDA_PARCELADA_ESTABELECIMENTO);
    if (tmp != null) vendaParceladaEstabelecimentoHabilitada = !tmp.equals("0");

    tmp = libSiTef.leCampo(ConstantesSitefInternet.INDICE_VENDA_PARCELADA_ADMINISTRADORA);
    if (tmp != null) vendaParceladaAdministradoraHabilitada = !tmp.equals("0");

    log.info("bandeiraCartao=" + bandeiraCartao + ";cantMinParcelas=" + cantMinParcelas
             + ";cantMaxParcelas=" + cantMaxParcelas + ";vendaAVistaHabilitada=" + vendaAVistaHabilitada
             + ";vendaParceladaEstabelecimentoHabilitada=" + vendaParceladaEstabelecimentoHabilitada
             + ";vendaParceladaAdministradoraHabilitada=" + vendaParceladaAdministradoraHabilitada);
    return operacaoOK;
  }

  public boolean isNecessitaCodigoSeguranca() {
    return necessitaCodigoSeguranca;
  }

  /**
   * Funcao a ser utilizada para cobrar um cartao
   * 
   * @param codigoSeguranca
   * @param valorCobrado
   * @param numParcelas
   * @return
   * @throws SitefInternetException
   */
  public boolean cobrar(final String codigoSeguranca, final BigDecimal valorCobrado, final Integer numParcelas)
      throws SitefInternetException {
    // Validate.notNull throws IllegalArgumentException on a null argument before any field is
    // changed.
    Validate.notNull(valorCobrado);
    Validate.notNull(numParcelas);
    Validate.notNull(codigoSeguranca);
    this.codigoSeguranca = codigoSeguranca;
    this.valorCobrado = valorCobrado;
    this.numParcelas = numParcelas;

    log.info("cobrar=valorCobrado:" + valorCobrado + ";numParcelas:" + numParcelas);
    mensagemParaUsuario = null;

    // The card is queried only on the first charge; if that query is refused, no sale is attempted
    // and mensagemParaUsuario already holds the refusal text.
    if (!this.cartaoJahConsultado) {
      if (!consultarCartao()) {
        return false;
      }
    }

    // On a refused sale, venda has already reset dadosConfirmacao to null, so this cancel call
    // returns without reaching the library and the method returns false.
    if (!venda()) {
      log.info(mensagemParaUsuario);
      finalizaTransacao(ConstantesSitefInternet.CANCELAR_TRANSACAO);
      return false;
    }
    // After an approved sale the confirmation is sent; a negative result from finalizaTransacao
    // throws, even though venda succeeded.
    finalizaTransacao(ConstantesSitefInternet.CONFIRMAR_TRANSACAO);

    return true;
  }

  /**
   * Responsavel efetuar a venda a partir do cartao consultado anteriormente
   * 
   * @return
   * @throws SitefInternetException
   */
  private boolean venda() throws SitefInternetException {
    // Opens a new transaction, separate from the one opened by consultarCartao, and writes the
    // card and expiry again within it.
    boolean vendaOK = true;

    iniciaTransacao(); // se tiver erro ao iniciar a transacao isso dah uma throw
    gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_CARTAO, numCartao);
    // Installment fields are written only for more than one installment. For example, numParcelas
    // 3 writes "3" and financing type "4", while 1 writes neither. Unboxing here relies on cobrar
    // having rejected a null.
    if (this.numParcelas > 1) {
      gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_PARCELAS, this.numParcelas.toString());
      gravaCampo(ConstantesSitefInternet.INDICE_TIPO_FINANCIAMENTO, ConstantesSitefInternet.TIPO_FINANCIAMENTO_ESTABELECIMENTO);
    }
    gravaCampo(ConstantesSitefInternet.INDICE_DATA_VALIDADE_CARTAO, dataValidadeCartao);
    // The amount is sent as cents with no separator; for example, 10.50 becomes "1050".
    gravaCampo(ConstantesSitefInternet.INDICE_VALOR_COBRADO, SitefUtils.formatarValorCobradoInternet(this.valorCobrado));
    if (this.necessitaCodigoSeguranca) {
      gravaCampo(ConstantesSitefInternet.INDICE_CODIGO_SEGURANCA, this.codigoSeguranca);
    }
    executaAcao(ConstantesSitefInternet.MKT_VENDA_SITEF);

    // Results are cleared after execution and before reading, so a refused sale leaves all of them
    // null and nothing from a previous sale remains.
    this.numAutorizacao = null;
    this.dataFiscal = null;
    this.nsuHost = null;
    this.nsu = null;
    this.dadosConfirmacao = null;

    String responseCode = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CODIGO_RESPOSTA_SITEF);

    if (!ConstantesSitefInternet.CODIGO_RESPOSTA_SITEF_SUCESSO.equals(responseCode)) {
      this.mensagemParaUsuario = libSiTef.leCampo(ConstantesSitefInternet.INDICE_TEXTO_PARA_EXIBICAO);
      vendaOK = false;
    } else {
      this.numAutorizacao = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NUMERO_AUTORIZACAO);
      this.dataFiscal = libSiTef.leCampo(ConstantesSitefInternet.INDICE_DATA);
      this.nsuHost = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NSU_HOST);
      this.nsu = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NSU_SITEF);
      this.dadosConfirmacao = libSiTef.leCampo(ConstantesSitefInternet.INDICE_DADOS_CONFIRMACAO);
      // Voucher lines are read and logged only when debug logging is enabled.
      if (log.isDebugEnabled()) {
        debugVoucher();
      }
    }
    return vendaOK;
  }

  /**
   * Serve para efetivar ou não a transacao
   * 
   * @param finalizar : 0=confirmar; 1=rollback/cancelar
   * @throws SitefInternetException
   */
  private void finalizaTransacao(final String finalizar) throws SitefInternetException {
    // Without confirmation data from a successful operation there is nothing to confirm or cancel,
    // so no transaction is opened.
    if (this.dadosConfirmacao == null) {
      return;
    }
    // Sends back the saved confirmation data with the sale type and the decision. Unlike
    // executaAcao, a negative result here is not translated with obtemDescricaoErro.
    iniciaTransacao(); // se tiver erro ao iniciar a transacao isso dah uma throw
    gravaCampo(ConstantesSitefInternet.INDICE_DADOS_CONFIRMACAO, this.dadosConfirmacao);
    gravaCampo(ConstantesSitefInternet.INDICE_TIPO_TRANSACAO, ConstantesSitefInternet.TRANSACAO_TIPO_VENDA);
    gravaCampo(ConstantesSitefInternet.INDICE_TIPO_CONFIRMACAO, finalizar);
    if (libSiTef.executa(ConstantesSitefInternet.MKT_FINALIZA_TRANSACAO) < 0) {
      throw new SitefInternetException(enderecoSitef, numLoja, numFilial, numTerminal, "Erro ao finalizar transacao no sitef.");
    }
  }

  /**
   * Iniciara uma transacao
   * 
   * @throws SitefInternetException
   */
  private void iniciaTransacao() throws SitefInternetException {
    // Only a negative result counts as failure; zero and positive values pass.
    if (libSiTef.iniciaTransacao() < 0) {
      throw new SitefInternetException(enderecoSitef, numLoja, numFilial, numTerminal, "Não foi possivel iniciar uma transação");
    }
  }

  /**
   * Gravara um campo na transacao
   * 
   * @param indice
   * @param valor
   * @throws SitefInternetException
   */
  private void gravaCampo(final int indice, final String valor) throws SitefInternetException {
    if (libSiTef.gravaCampo(indice, valor) < 0) {
      // The card number and security code are replaced by "***" in the error text, while other
      // field values appear as given.
      final boolean sigiloso = indice == ConstantesSitefInternet.INDICE_NUMERO_CARTAO || indice == ConstantesSitefInternet.INDICE_CODIGO_SEGURANCA;
      throw new SitefInternetException(enderecoSitef, numLoja, numFilial, numTerminal, "Não foi possivel gravar o campo de indice " + indice
          + " com o valor " + (sigiloso ? "***" : valor));
    }
  }

  /**
   * Executara uma acao, podendo ser:
   * <ul>
   * <li>MKT_CONSULTA_CARTAO = 1;
   * <li>MKT_VENDA_SITEF = 2;
   * <li>MKT_CANCELA_SITEF = 3;
   * <li>MKT_FINALIZA_TRANSACAO = 4;
   * </ul>
   * 
   * @param action
   * @return
   * @throws SitefInternetException
   */
  private int executaAcao(final int action) throws SitefInternetException {
    // A negative result becomes an exception carrying the library's error description.
    // Non-negative results are returned, but callers here ignore them and check the response-code
    // field instead.
    int result = libSiTef.executa(action);
    if (result < 0) {
      String mensagemErro = libSiTef.obtemDescricaoErro(result);
      throw new SitefInternetException(enderecoSitef, numLoja, numFilial, numTerminal, "Não foi possível iniciar a transacao:" + mensagemErro);
    }
    return result;
  }

  public String getMensagemParaUsuario() {
    return this.mensagemParaUsuario;
  }

  public String getNumAutorizacao() {
    return numAutorizacao;
  }

  public String getNsuHost() {
    return nsuHost;
  }

  public String getNsu() {
    return nsu;
  }

  /**
   * Reads the client voucher field repeatedly and logs each value, stopping only when leCampo
   * returns null for that index.
   */
  private void debugVoucher() {
    log.debug("Voucher:");
    String campo = "";
    while (campo != null) {
      campo = libSiTef.leCampo(ConstantesSitefInternet.INDICE_LINHAS_CUPOM_CLIENTE);
      if (campo != null) log.debug(campo);
    }
  }

  public String getBandeiraCartao() {
    return bandeiraCartao;
  }

  public Integer getCantMaxParcelas() {
    return cantMaxParcelas;
  }

  /**
   * For example, a 16-digit number ending in 5678 gives "**** **** **** 5678"; a blank value or
   * one shorter than four characters gives the fully masked form.
   */
  private String getNumCartaoExibicao() {
    if (StringUtils.isBlank(numCartao)) {
      return "**** **** **** ****";
    }
    final int pos = numCartao.length() - 4;
    if (pos >= 0) {
      return "**** **** **** " + numCartao.substring(pos);
    }
    return "**** **** **** ****";
  }

  /**
   * Drops the library reference, so any later operation on this instance throws
   * NullPointerException.
   */
  public void liberarRecursos() {
    libSiTef = null;
  }

  /**
   * Funcao a ser utilizada para efetuar o cancelamento de um cartão
   * 
   * @return
   * @throws SitefInternetException
   */
  public boolean cancela(final String cartao, final String nsuParametro, final Date dataTransacao, final String codSeguranca, final BigDecimal valorCobrado)
      throws SitefInternetException {
    // cancela does not use the query state or the card given at construction; it writes its own
    // card, NSU, date, code and amount in a fresh transaction.
    Validate.notNull(nsuParametro);
    Validate.notNull(dataTransacao);
    Validate.notNull(codSeguranca);
    Validate.notNull(valorCobrado);

    // The date is sent as month and day only; for example, 7 March becomes "0307".
    final SimpleDateFormat sf = new SimpleDateFormat("MMdd");
    log.info("cancelar=nsu" + nsuParametro + ";valorCobrado:" + SitefUtils.formatarValorCobradoInternet(valorCobrado) + ";data:" + sf.format(dataTransacao)
             + ";codSeguranca:***;");

    mensagemParaUsuario = null;
    iniciaTransacao(); // se tiver erro ao iniciar a transacao isso dah uma throw
    gravaCampo(ConstantesSitefInternet.INDICE_NUMERO_CARTAO, cartao);
    // The NSU argument is written into the host NSU field.
    gravaCampo(ConstantesSitefInternet.INDICE_NSU_HOST, nsuParametro);
    gravaCampo(ConstantesSitefInternet.INDICE_DATA, sf.format(dataTransacao));
    // The security code is always written here, unlike in venda, where it depends on
    // necessitaCodigoSeguranca.
    gravaCampo(ConstantesSitefInternet.INDICE_CODIGO_SEGURANCA, codSeguranca);
    gravaCampo(ConstantesSitefInternet.INDICE_VALOR_COBRADO, SitefUtils.formatarValorCobradoInternet(valorCobrado));
    executaAcao(ConstantesSitefInternet.MKT_CANCELA_SITEF);

    final String responseCode = libSiTef.leCampo(ConstantesSitefInternet.INDICE_CODIGO_RESPOSTA_SITEF);

    // The display text is read before the response code is checked, so mensagemParaUsuario is set
    // on both success and refusal.
    this.mensagemParaUsuario = libSiTef.leCampo(ConstantesSitefInternet.INDICE_TEXTO_PARA_EXIBICAO);
    log.info("Sitef Cancela MSG:" + mensagemParaUsuario);
    if (!ConstantesSitefInternet.CODIGO_RESPOSTA_SITEF_SUCESSO.equals(responseCode)) {
      return false;
    } else {
      // The return fields are cleared and then refilled from the cancellation response. No
      // finalizaTransacao call follows in this method, so dadosConfirmacao is only stored.
      this.numAutorizacao = null;
      this.dataFiscal = null;
      this.nsuHost = null;
      this.nsu = null;
      this.dadosConfirmacao = null;

      this.numAutorizacao = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NUMERO_AUTORIZACAO);
      this.dataFiscal = libSiTef.leCampo(ConstantesSitefInternet.INDICE_DATA);
      this.nsuHost = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NSU_HOST);
      this.nsu = libSiTef.leCampo(ConstantesSitefInternet.INDICE_NSU_SITEF);
      this.dadosConfirmacao = libSiTef.leCampo(ConstantesSitefInternet.INDICE_DADOS_CONFIRMACAO);
      if (log.isDebugEnabled()) {
        debugVoucher();
      }
    }
    return true;
  }
}
