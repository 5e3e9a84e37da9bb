/*
 * Checks the licence gate by setting the static LicenseService.bLicense. When it is null, pages
 * redirect to the licence page and JSON endpoints reply with the licence error, while the licence
 * page, the machine-code call and the upload stay reachable. The @AfterEach hook sets it back to
 * true after each test, so classes sharing the static flag run licensed.
 */
package com.quavora.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavora.WebTestBase;
import com.quavora.z1.core.security.license.LicenseService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The licence page, machine code and licence upload; without a licence every other controller answers with the
 * licence error.
 */
class LicenseWebTest extends WebTestBase {

	@AfterEach
	void licensedAgain() {
		LicenseService.bLicense = true;
	}

	@Test
	void withoutLicenceEverythingLeadsToTheLicencePage() {
		// With the flag null, /about answers with a 302 to the licence page and a JSON endpoint
		// with the licence error.
		LicenseService.bLicense = null;
		ResponseEntity<String> page = get("/about");
		assertEquals(HttpStatus.FOUND, page.getStatusCode());
		assertEquals("/core/security/license/", page.getHeaders().getLocation().getPath());
		assertEquals("license授权不通过", post("/core/security/querymenuauth", java.util.Collections.emptyMap()).getString("msg"));

		// The licence page answers 200 without a licence and links the machine-code endpoint.
		ResponseEntity<String> licence = rest.getForEntity("/core/security/license/?orgcode=000", String.class);
		assertEquals(HttpStatus.OK, licence.getStatusCode());
		assertTrue(licence.getBody().contains("/core/security/license/machinecode"), licence.getBody());
	}

	@Test
	void machineCodeAndStatusSayWhyTheCheckRefuses() {
		// Either outcome passes: a machine code such as 0A1B-2C3D, four upper-case hex digits per
		// group, together with no licence and a failure status, or an error message other than the
		// licence-gate one.
		JSONObject res = JSON.parseObject(rest.postForEntity("/core/security/license/machinecode", null, String.class).getBody());
		if ("OK".equals(res.getString("state"))) {
			JSONObject obj = res.getJSONObject("obj");
			assertTrue(obj.getString("machinecode").matches("[0-9A-F]{4}(-[0-9A-F]{4})+"), obj.toJSONString());
			assertEquals("0", obj.getString("hasLicense"));
			assertTrue(obj.getString("licenseStatus").startsWith("授权失败"), obj.toJSONString());
		} else {
			// no machine code where the hardware ids cannot be read (dmidecode): the answer says why
			assertTrue(res.getString("msg").length() > 0 && !res.getString("msg").contains("license授权不通过"), res.toJSONString());
		}
	}

	@Test
	void uploadedLicenceIsCheckedAndRefused() {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// Content that is no licence must be refused with state ERROR and a licence-failure
		// message.
		form.add("file", new ByteArrayResource("not a licence".getBytes()) {
			@Override
			public String getFilename() {
				return "license.lic";
			}
		});
		JSONObject res = JSON.parseObject(exchange(HttpMethod.POST, "/core/security/license/uploadlicense", form,
				MediaType.MULTIPART_FORM_DATA).getBody());
		assertEquals("ERROR", res.getString("state"), res.toJSONString());
		assertTrue(res.getString("msg").startsWith("授权失败"), res.toJSONString());
	}
}
