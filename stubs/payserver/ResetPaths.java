package payserver;

import payserver.PayServer.Account;
import payserver.PayServer.Call;

/**
 * Stand-in server paths for resetting a forgotten login or pay password by mobile: step 1 checks
 * the phone's account and the session's image code and sends an SMS code (a call without a
 * vericode asks again for the session's phone), step 2 checks that code, the identity step checks
 * ID number and email (and mobile for the login password) against the account, step 3 stores the
 * new encrypted password. The session (cookie) keeps how far the reset has got.
 */
class ResetPaths {

	static void register(PayServer server) {
		for (String kind : new String[] { "Login", "Pay" }) {
			server.on("/paysvc/page/app/app.action?dispatch=reset" + kind + "PasswordByMobileStep1",
					call -> step1(call, kind));
			server.on("/paysvc/page/app/app.action?dispatch=reset" + kind + "PasswordByMobileStep2",
					call -> step2(call, kind));
			server.on("/paysvc/page/app/app.action?dispatch=checkIdCodeOrMobileAs" + kind + "Pass",
					call -> identity(call, kind));
			server.on("/paysvc/page/app/unsApp.action?dispatch=reset" + kind + "PasswordByMobileStep3",
					call -> step3(call, kind));
		}
	}

	/** Whether the session's reset of this kind has passed the step (for this phone, if given). */
	private static boolean reached(Call call, String kind, int step, String phone) {
		Object done = call.session.get("resetStep");
		return kind.equals(call.session.get("resetKind")) && done instanceof Integer
				&& (Integer) done >= step
				&& (phone == null || phone.equals(call.session.get("resetPhone")));
	}

	static Object step1(Call call, String kind) throws Exception {
		String phone = call.param("phone");
		if (!call.params.containsKey("vericode")) {
			if (!reached(call, kind, 1, phone)) {
				return PayServer.answer("0301", "请重新验证手机号");
			}
		} else {
			if (!UserPaths.imageCodeMatches(call)) {
				return PayServer.answer("0105", UserPaths.WRONG_IMAGE_CODE);
			}
			Account account = call.server().account(phone);
			if (account == null || !phone.equals(account.phone)) {
				return PayServer.answer("0302", "该手机号未注册");
			}
			call.session.put("resetPhone", phone);
			call.session.put("resetKind", kind);
		}
		call.session.put("resetStep", 1);
		UserPaths.of(call.server()).sendCode(phone);
		return PayServer.answer("0000", "确认码已发送");
	}

	static Object step2(Call call, String kind) throws Exception {
		String phone = call.param("phone");
		if (!reached(call, kind, 1, phone)) {
			return PayServer.answer("0301", "请重新验证手机号");
		}
		UserPaths paths = UserPaths.of(call.server());
		if (!call.param("resetCode").equals(paths.smsCodes.get(phone))) {
			return PayServer.answer("0303", "短信确认码错误");
		}
		paths.smsCodes.remove(phone);
		call.session.put("resetStep", 2);
		return PayServer.answer("0000", "确认码正确");
	}

	static Object identity(Call call, String kind) throws Exception {
		if (!reached(call, kind, 2, null)) {
			return PayServer.answer("0301", "请重新验证手机号");
		}
		String phone = (String) call.session.get("resetPhone");
		Account account = call.server().account(phone);
		String idCode = call.param("idCode");
		String email = call.param("email");
		if ("Login".equals(kind) && !phone.equals(call.param("mobile"))) {
			return PayServer.answer("0304", "手机号码与账户不符");
		}
		if (idCode.isEmpty() && email.isEmpty()) {
			return PayServer.answer("0305", "请输入身份证号码或邮箱");
		}
		if (!idCode.isEmpty() && !idCode.equalsIgnoreCase(account.idCode)) {
			return PayServer.answer("0306", "身份证号码与账户不符");
		}
		if (!email.isEmpty() && !email.equalsIgnoreCase(account.mail)) {
			return PayServer.answer("0307", "邮箱与账户不符");
		}
		call.session.put("resetStep", 3);
		return PayServer.answer("0000", "身份验证通过");
	}

	static Object step3(Call call, String kind) throws Exception {
		String phone = call.param("phone");
		if (!reached(call, kind, 3, phone)) {
			return PayServer.answer("0301", "请重新验证手机号");
		}
		if (call.param("newPass").isEmpty()) {
			return PayServer.answer("0308", "请输入新密码");
		}
		Account account = call.server().account(phone);
		if ("Login".equals(kind)) {
			account.loginPass = call.param("newPass");
		} else {
			account.payPass = call.param("newPass");
		}
		call.session.remove("resetStep");
		call.session.remove("resetKind");
		call.session.remove("resetPhone");
		return PayServer.answer("0000", "密码重置成功");
	}
}
