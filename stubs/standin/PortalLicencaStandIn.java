package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's licence portal (http://portal.example/..., see UtilsComunicacao.verificaAcesso),
 * which cannot be had here. It listens on 127.0.0.1 port 80 (stubs/hosts points portal.example there) and
 * refuses every request: it answers "false" whatever it is asked, and nothing changes that.
 */
public class PortalLicencaStandIn {

	/** Starts the portal once for the whole run; a port 80 already bound by an earlier start is left as it is. */
	public static void iniciar() throws IOException {
		try {
			HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			servidor.createContext("/", troca -> {
				byte[] saida = "false".getBytes(StandardCharsets.UTF_8);
				troca.sendResponseHeaders(200, saida.length);
				try (OutputStream os = troca.getResponseBody()) {
					os.write(saida);
				}
			});
			servidor.start();
		} catch (BindException jaIniciado) {
			// Another start in this run (another test class loader) already listens there.
		}
	}
}
