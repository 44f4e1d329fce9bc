package payserver;

/**
 * Stand-in server path for the update descriptor: the server's current version (PayServer.version),
 * where that version's package would be fetched, and what kind of update it is.
 */
class UpdatePaths {

	static void register(PayServer server) {
		server.on("/versionupdate/mobilepayp2p.xml", UpdatePaths::descriptor);
	}

	static Object descriptor(PayServer.Call call) {
		PayServer server = call.server();
		call.contentType = "text/xml;charset=UTF-8";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>"
				+ "<version>" + server.version + "</version>"
				+ "<url>http://127.0.0.1:" + server.port() + "/versionupdate/mobilepayp2p-"
				+ server.version + ".apk</url>"
				+ "<description>版本 " + server.version + "</description>"
				+ "<updatetype>0</updatetype>"
				+ "</update>";
	}
}
