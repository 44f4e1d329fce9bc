package payserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server paths that list the banks of one payment type (debit and credit quick pay, and
 * the mobile "wap" banks) from a small bank table kept for each server. Registering them also
 * registers the paths that pay at a chosen bank (MobileBankPaths).
 */
public class BankPaths {

	/** One bank of the table; kind is "debit", "credit" or "wap". */
	public static class Bank {
		public final String bankCode, bankName, id, linkCode, kind;

		public Bank(String bankCode, String bankName, String id, String linkCode, String kind) {
			this.bankCode = bankCode;
			this.bankName = bankName;
			this.id = id;
			this.linkCode = linkCode;
			this.kind = kind;
		}
	}

	private static final Map<PayServer, List<Bank>> TABLES =
			Collections.synchronizedMap(new WeakHashMap<PayServer, List<Bank>>());

	/** The server's bank table; changes show in the next list asked for. */
	public static List<Bank> table(PayServer server) {
		return TABLES.get(server);
	}

	static void register(PayServer server) {
		List<Bank> banks = Collections.synchronizedList(new ArrayList<Bank>());
		banks.add(new Bank("icbc", "工商银行", "1", "01020000", "debit"));
		banks.add(new Bank("ccb", "建设银行", "2", "01050000", "debit"));
		banks.add(new Bank("abc", "农业银行", "3", "01030000", "debit"));
		banks.add(new Bank("cmb", "招商银行", "4", "03080000", "credit"));
		banks.add(new Bank("ceb", "光大银行", "5", "03030000", "credit"));
		banks.add(new Bank("upop", "银联手机支付", "6", "00000000", "wap"));
		banks.add(new Bank("spdb", "浦发银行", "7", "03100000", "wap"));
		TABLES.put(server, banks);
		server.on("/paysvc/client/quickPayDebitList.do", call -> list(call, "debit"));
		server.on("/paysvc/client/quickPayCreditList.do", call -> list(call, "credit"));
		server.on("/paysvc/client/netWapBankList.do", call -> list(call, "wap"));
		MobileBankPaths.register(server);
	}

	/** The table's banks of that kind as "quictList". */
	static Object list(PayServer.Call call, String kind) throws Exception {
		JSONArray list = new JSONArray();
		synchronized (table(call.server())) {
			for (Bank bank : table(call.server())) {
				if (bank.kind.equals(kind)) {
					list.put(new JSONObject().put("bankCode", bank.bankCode)
							.put("bankName", bank.bankName).put("id", bank.id)
							.put("linkCode", bank.linkCode));
				}
			}
		}
		return PayServer.answer("0000", "成功", "quictList", list);
	}
}
