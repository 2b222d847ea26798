// Stand-in for the app's servers (web API and Openfire chat server): starts both on this machine.
package stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

/** HTTP on -Dstub.http.port (80), XMPP on -Dstub.xmpp.port (5222) for the chat domain that the
 * app's ReqBakColation.CHECK_YU names. */
public class StubServer {
	public static final String DOMAIN = "chat-host.example";
	private static final StorageProviderRegistry registry = new MemoryStorageProviderRegistry();

	public static void addChatUser(String name, String password) throws Exception {
		((AccountManagement) registry.retrieve(AccountManagement.class)).addUser(EntityImpl.parse(name + "@" + DOMAIN), password);
	}

	public static void main(String[] args) throws Exception {
		Http http = new Http();
		http.on("/images/*", req -> { byte[] b = Store.file(req.path().substring(8)); req.type("image/png"); return b != null ? b : Http.png(req.path()); });
		http.on("/upload/*", req -> Store.file(req.path().substring(8)));
		Accounts.register(http);
		Update.register(http);
		Friends.register(http);
		Game.register(http);
		Feeds.register(http);
		OA.register(http);
		OAWork.register(http);
		OAFiles.register(http);
		Life.register(http);
		Home.register(http);
		Chat.register(http);

		XMPPServer xmpp = new XMPPServer(DOMAIN);
		int xport = Integer.getInteger("stub.xmpp.port", 5222);
		xmpp.addEndpoint(new Endpoint() {
			// Vysper's TCPEndpoint, but each session starts as if encrypted, so no TLS is offered (as an
			// Openfire with optional TLS may run): after STARTTLS, Vysper answers the client's new stream
			// only when more bytes come, which stalls clients that log in right after connect.
			NioSocketAcceptor acceptor = new NioSocketAcceptor();
			ServerRuntimeContext context;
			public void setServerRuntimeContext(ServerRuntimeContext c) { context = c; }
			public void start() throws IOException {
				acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
				// Vysper handles a session's stanzas on a thread pool and marks the stream opener as written
				// only after writing it, so a quick client's next answer (<success/>, the bind result) could
				// go out as an opener: with an XML declaration and no end tag. Only <stream:stream> opens.
				acceptor.getFilterChain().addLast("opener", new IoFilterAdapter() {
					@Override public void filterWrite(NextFilter next, IoSession session, WriteRequest w) throws Exception {
						if (w.getMessage() instanceof StanzaWriteInfo) {
							Stanza s = ((StanzaWriteInfo) w.getMessage()).getStanza();
							w = new DefaultWriteRequest(new StanzaWriteInfo(s, s.getName().equals("stream")), w.getFuture(), w.getDestination());
						}
						next.filterWrite(session, w);
					}
				});
				XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
					@Override public void sessionOpened(IoSession session) throws Exception {
						super.sessionOpened(session);
						((SessionStateHolder) session.getAttribute("vysperSessionStateHolder")).setState(SessionState.ENCRYPTED);
					}
				};
				handler.setServerRuntimeContext(context);
				acceptor.setHandler(handler);
				acceptor.setReuseAddress(true);
				acceptor.bind(new InetSocketAddress(xport));
			}
			public void stop() { acceptor.dispose(); }
		});
		xmpp.setStorageProviderRegistry(registry);
		xmpp.setTLSCertificateInfo(new FileInputStream(keystore()), "stubpass");
		xmpp.start();
		http.start(Integer.getInteger("stub.http.port", 80));
		System.out.println("stub server up: http " + Integer.getInteger("stub.http.port", 80) + ", xmpp " + xport + " (" + DOMAIN + ")");
	}

	/** A self-signed key that Vysper needs to start (no session uses TLS), made once with keytool. */
	private static File keystore() throws Exception {
		File ks = new File(System.getProperty("java.io.tmpdir"), "jinblog-stub-xmpp.jks");
		if (!ks.exists()) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "xmpp",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + DOMAIN, "-storetype", "JKS",
					"-keystore", ks.getPath(), "-storepass", "stubpass", "-keypass", "stubpass").inheritIO().start();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		}
		return ks;
	}
}
