package com.ralvalor.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvalor.platform.xml.XmlOperator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigureUtilTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<config><db id=\"dbHost\" value=\"localhost\"/><server><port id=\"port\" value=\"8080\"/></server></config>";

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readAndUpdateASettingsFile() throws Exception {
		File file = folder.newFile("config.xml");
		Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
		ConfigureUtil.init(file.getPath());
		assertEquals("localhost", ConfigureUtil.getValueById("dbHost"));
		assertEquals("8080", ConfigureUtil.getValueByXpath("/config/server/port"));
		assertEquals("", ConfigureUtil.getValueById("none"));

		ConfigureUtil.update("port", "9090");
		assertEquals("9090", ConfigureUtil.getValueById("port"));
		assertEquals("9090", new XmlOperator(file.getPath()).getValueByXpath("/config/server/port"));

		// 无法保存时报错，而不是当作已更新
		assertThrows(IOException.class, () -> ConfigureUtil.update("port", "\u0001"));
		assertEquals("9090", ConfigureUtil.getValueByXpath("/config/server/port"));

		// 路径为空时读取classpath中的/System.xml
		ConfigureUtil.init("");
		assertEquals("示例应用", ConfigureUtil.getValueById("appName"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rootConfOfAnXmlString() {
		Map<String, Object> rootConf = ConfigureUtil.getRootConf(ConfigureUtil.xmlStr2Doc(XML));
		assertEquals(true, rootConf.get("open"));
		Map<String, Object> db = ((List<Map<String, Object>>) rootConf.get("children")).get(0);
		assertEquals("dbHost", db.get("id"));
		assertEquals("localhost", db.get("value"));
		assertEquals("/config/db", db.get("xpath"));

		Map<String, Object> empty = ConfigureUtil.getRootConf(ConfigureUtil.xmlStr2Doc("<unclosed>"));
		assertTrue(empty.size() == 1 && empty.containsKey("open"));
	}

}
