package standin;

import com.br.jalderia.classes.Consumo;
import com.br.jalderia.classes.ConsumoItens;
import com.br.jalderia.classes.Filial;
import com.br.jalderia.classes.Identificacao;
import com.br.jalderia.classes.ObjetoRetornoIdentificacao;
import com.br.jalderia.classes.Produto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in for the restaurant's back-end web service (http://HOST:PORT/WebServiceJaldeRia/rest/service/...),
 * which cannot be had here. It keeps its state in memory, seeded from stubs/webservice-dados.json, and
 * computes every answer from that data and from what the app sent. The app's own classes are the JSON
 * shapes; dates go out as epoch milliseconds and string answers as plain text, as the app reads them.
 */
public class WebServiceStandIn {

	private static final String CAMINHO = "/WebServiceJaldeRia/rest/service/";
	private static final String DADOS = "stubs/webservice-dados.json";

	private final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (data, tipo, contexto) -> new JsonPrimitive(data.getTime()))
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
			.create();
	private final Dados dados;
	private final HttpServer servidor;
	private final List<Consumo> comandas = new ArrayList<>();
	private final Map<Long, List<ConsumoItens>> itens = new HashMap<>();
	private String parametroLicenca = "";

	static class Dados {
		String empresa;
		String cnpj;
		String permiteTrocaGarcom;
		List<Funcionario> funcionarios;
		List<Filial> filiais;
		List<ProdutoDados> produtos;
	}

	static class Funcionario {
		Long codfunc;
		String nome;
		String codbarra;
		String codfilial;
	}

	static class ProdutoDados extends Produto {
		List<String> filiais;
		List<Parte> kit;
	}

	static class Parte {
		Long codprod;
		BigDecimal qt;
	}

	/** Starts on a free port of 127.0.0.1. */
	public static WebServiceStandIn iniciar() throws IOException {
		return new WebServiceStandIn();
	}

	private WebServiceStandIn() throws IOException {
		dados = gson.fromJson(new String(Files.readAllBytes(Paths.get(DADOS)), StandardCharsets.UTF_8), Dados.class);
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext(CAMINHO, this::atender);
		servidor.start();
	}

	public int getPorta() {
		return servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
	}

	private void atender(HttpExchange troca) throws IOException {
		int status = 200;
		Object resposta;
		try {
			String[] a = troca.getRequestURI().getPath().substring(CAMINHO.length()).split("/");
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			resposta = responder(a, corpo);
			if (resposta == null) {
				status = 404;
				resposta = "CAMINHO DESCONHECIDO: " + a[0];
			}
		} catch (RuntimeException e) {
			status = 400;
			resposta = "ERRO: " + e.getMessage();
		}
		byte[] saida = (resposta instanceof String ? (String) resposta : gson.toJson(resposta)).getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", (resposta instanceof String ? "text/plain" : "application/json") + "; charset=UTF-8");
		troca.sendResponseHeaders(status, saida.length);
		try (OutputStream os = troca.getResponseBody()) {
			os.write(saida);
		}
	}

	private Object responder(String[] a, String corpo) {
		switch (a[0]) {
			case "wsfuncional":
				return "OK";
			case "getcnpj":
				return dados.cnpj;
			case "getparametroliberado":
				return parametroLicenca;
			case "atualizarParametro":
				// Only the licence portal can grant LIBERADO, and the portal stand-in always refuses.
				if ("LIBERADO".equals(a[1])) {
					return "NEGADO";
				}
				parametroLicenca = a[1];
				return "OK";
			case "autorizaCodbarraFunc":
				return identificar(a[1]);
			case "filiais":
				return dados.filiais;
			case "getparametrogarcom":
				return dados.permiteTrocaGarcom;
			case "getconsumos":
				return consumos(a[1], a[2]);
			case "inserirConsumo":
				return inserirConsumo(gson.fromJson(corpo, Consumo.class));
			case "produtosCodigo":
				return porCodigo(a, false);
			case "produtosCodigoKit":
				return porCodigo(a, true);
			case "produtosDescricao":
				return produtos(a[2], false).stream()
						.filter(p -> a[1].equals("null") || p.getDescricao().startsWith(a[1].toUpperCase()))
						.collect(Collectors.toList());
			case "verificaPossuiKit":
				return partesSemEmbalagem(produto(Long.valueOf(a[1])));
			case "inserirConsumoItem":
				return inserirItem(gson.fromJson(corpo, ConsumoItens.class));
			case "listaItensKit":
				return itensDaComanda(Long.valueOf(a[2])).stream()
						.filter(i -> a[1].equals(String.valueOf(i.getCodprodkit())) && a[3].equals(String.valueOf(i.getSeqkit())))
						.collect(Collectors.toList());
			case "inserirConsumoItemKit":
				return guardar(gson.fromJson(corpo, ConsumoItens.class));
			case "removerItemKit":
				ConsumoItens removido = gson.fromJson(corpo, ConsumoItens.class);
				return itensDaComanda(removido.getCodconsumo()).remove(item(removido)) ? "OK" : "ITEM NAO ENCONTRADO";
			case "atualizarConsumoItens":
				ConsumoItens alterado = gson.fromJson(corpo, ConsumoItens.class);
				item(alterado).setObs(alterado.getObs());
				return "OK";
			default:
				return null;
		}
	}

	private ObjetoRetornoIdentificacao identificar(String codbarra) {
		ObjetoRetornoIdentificacao retorno = new ObjetoRetornoIdentificacao();
		for (Funcionario f : dados.funcionarios) {
			if (f.codbarra.equals(codbarra)) {
				Identificacao id = new Identificacao();
				id.setCodfunc(f.codfunc);
				id.setNome(f.nome);
				id.setEmpresa(dados.empresa);
				id.setCodfilial(f.codfilial);
				retorno.setIdentificacao(id);
				retorno.setMensagem("OK");
				return retorno;
			}
		}
		retorno.setMensagem("Funcionário não encontrado para a identificação informada!");
		return retorno;
	}

	private String nomeFuncionario(Long codfunc) {
		for (Funcionario f : dados.funcionarios) {
			if (f.codfunc.equals(codfunc)) {
				return f.nome;
			}
		}
		return null;
	}

	/** Open tabs of the branch (every branch for TODAS) and card (every card for null), with their items and total. */
	private List<Consumo> consumos(String codfilial, String numcartao) {
		List<Consumo> lista = new ArrayList<>();
		for (Consumo c : comandas) {
			if ("A".equals(c.getStatus()) && (codfilial.equals("TODAS") || codfilial.equals(c.getCodfilial()))
					&& (numcartao.equals("null") || numcartao.equals(String.valueOf(c.getNumcartao())))) {
				List<ConsumoItens> todos = itensDaComanda(c.getCodconsumo());
				BigDecimal total = BigDecimal.ZERO;
				for (ConsumoItens i : todos) {
					total = total.add(i.getTot());
				}
				c.setTotal(total);
				c.setListaItens(todos.stream().filter(i -> i.getCodprodkit() == null).collect(Collectors.toList()));
				lista.add(c);
			}
		}
		return lista;
	}

	private Consumo inserirConsumo(Consumo c) {
		c.setCodconsumo((long) comandas.size() + 1);
		c.setDtmov(new Date());
		c.setStatus("A");
		c.setCancelado("N");
		c.setNomefunc(nomeFuncionario(c.getCodfunc()));
		c.setTotal(BigDecimal.ZERO);
		c.setListaItens(new ArrayList<>());
		comandas.add(c);
		itens.put(c.getCodconsumo(), new ArrayList<>());
		return c;
	}

	private List<ProdutoDados> produtos(String codfilial, boolean semKits) {
		return dados.produtos.stream()
				.filter(p -> p.filiais.contains(codfilial) && !(semKits && p.kit != null))
				.collect(Collectors.toList());
	}

	/** The branch's product (a[3]) with the barcode a[1] or the code a[2]; "null" matches any. A kit part is no kit. */
	private List<ProdutoDados> porCodigo(String[] a, boolean semKits) {
		return produtos(a[3], semKits).stream()
				.filter(p -> a[1].equals("null") || a[1].equals(String.valueOf(p.getCodbarra())))
				.filter(p -> a[2].equals("null") || a[2].equals(String.valueOf(p.getCodprod())))
				.collect(Collectors.toList());
	}

	private ProdutoDados produto(Long codprod) {
		for (ProdutoDados p : dados.produtos) {
			if (p.getCodprod().equals(codprod)) {
				return p;
			}
		}
		throw new IllegalArgumentException("PRODUTO " + codprod + " NAO CADASTRADO");
	}

	/** Barcodes of a kit's parts that have no packaging, joined by "|"; empty for a product that is no kit. */
	private String partesSemEmbalagem(ProdutoDados p) {
		if (p.kit == null) {
			return "";
		}
		return p.kit.stream().map(parte -> produto(parte.codprod))
				.filter(prod -> prod.getEmbalagem() == null || prod.getEmbalagem().isEmpty())
				.map(prod -> String.valueOf(prod.getCodbarra()))
				.collect(Collectors.joining("|"));
	}

	private List<ConsumoItens> itensDaComanda(Long codconsumo) {
		List<ConsumoItens> lista = itens.get(codconsumo);
		if (lista == null) {
			throw new IllegalArgumentException("CONSUMO " + codconsumo + " NAO ENCONTRADO");
		}
		return lista;
	}

	private ConsumoItens item(ConsumoItens enviado) {
		for (ConsumoItens i : itensDaComanda(enviado.getCodconsumo())) {
			if (Objects.equals(i.getSeq(), enviado.getSeq())) {
				return i;
			}
		}
		throw new IllegalArgumentException("ITEM " + enviado.getSeq() + " NAO ENCONTRADO");
	}

	/** A kit gets the tab's next kit number, and its parts are stored under it at no extra price. */
	private ConsumoItens inserirItem(ConsumoItens it) {
		ProdutoDados p = produto(it.getCodprod());
		if (p.kit != null) {
			int seqkit = 1;
			for (ConsumoItens i : itensDaComanda(it.getCodconsumo())) {
				if (i.getSeqkit() != null && i.getSeqkit() >= seqkit) {
					seqkit = i.getSeqkit() + 1;
				}
			}
			it.setSeqkit(seqkit);
			guardar(it);
			for (Parte parte : p.kit) {
				ConsumoItens componente = new ConsumoItens();
				componente.setCodconsumo(it.getCodconsumo());
				componente.setCodprod(parte.codprod);
				componente.setCodbarra(produto(parte.codprod).getCodbarra());
				componente.setQt(it.getQt().multiply(parte.qt));
				componente.setPunit(BigDecimal.ZERO);
				componente.setCodfunc(it.getCodfunc());
				componente.setCodprodkit(p.getCodprod());
				componente.setSeqkit(seqkit);
				guardar(componente);
			}
			return it;
		}
		return guardar(it);
	}

	/** Stores an item or kit part in its tab with the next seq, its description, total and waiter's name. */
	private ConsumoItens guardar(ConsumoItens it) {
		List<ConsumoItens> lista = itensDaComanda(it.getCodconsumo());
		Consumo c = comandas.get(it.getCodconsumo().intValue() - 1);
		int seq = 1;
		for (ConsumoItens i : lista) {
			seq = Math.max(seq, i.getSeq() + 1);
		}
		it.setSeq(seq);
		it.setNumcartao(c.getNumcartao());
		it.setCodfilial(c.getCodfilial());
		it.setDtmov(new Date());
		it.setExcluido("N");
		it.setDescricao(produto(it.getCodprod()).getDescricao());
		it.setTot(it.getQt().multiply(it.getPunit()).setScale(2, RoundingMode.HALF_EVEN));
		it.setNomefunc(nomeFuncionario(Long.valueOf(it.getCodfunc())));
		lista.add(it);
		return it;
	}
}
