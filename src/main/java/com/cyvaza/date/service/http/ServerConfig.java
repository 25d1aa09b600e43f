/*
 * Reads server endpoints from an XML file into public fields. loadConfig opens the file that
 * CommonUtils2.getFilePath resolves from the given path and parses it. It then hands the first
 * server, locationBasedServer, imageServer, adServer and DianpingServer elements, in that order,
 * to one parse method each. Each parse method reads the text of the first address and port
 * children and, when present, basicPath; the Dianping element yields only an address. A missing
 * element or non-numeric port ends loading with an exception, and fields set before the failure
 * keep their new values.
 */
package com.cyvaza.date.service.http;

import android.content.Context;

import com.cyvaza.date.utils.CommonUtils2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 服务器配置
 */

public class ServerConfig{
	/**
	 * 服务器地址
	 */
	public String serverAddress;
	/**
	 * 端口
	 */
	public int serverPort;
	/**
	 * base path
	 */
	public String serverBasePath;
	
	/**
	 * 地理服务器地址
	 */
	public String locationServerAddress;
	/**
	 * 地理服务器端口
	 */
	public int locationServerPort;
	/**
	 * 地理服务器base path
	 */
	public String locationServerBasePath;
	
	/**
	 * 图片服务器地址
	 */
	public String imageServerAddress;
	/**
	 * 图片服务器端口
	 */
	public int imageServerPort;
	/**
	 * 图片服务器base path
	 */
	public String imageServerBasePath;
	
	/**
	 * ad服务地址
	 */
	public String adServerAddress;
	
	/**
	 * ad服务端口
	 */
	public int adServerPort;
	
	/**
	 * ad服务base path
	 */
	public String adServerBasePath;
	
	/**
	 * 大众点评服务地址
	 */
	public String dianpingServerAddress;
	
	

	protected void parseServer(Element server) {
		Element serverAddress = (Element) server.getElementsByTagName("address").item(0);
		// The address text is the element's first child node, so an empty address element throws
		// NullPointerException here.
		this.serverAddress = serverAddress.getChildNodes().item(0).getNodeValue();

		Element serverPort = (Element) server.getElementsByTagName("port").item(0);
		// Integer.valueOf parses plain decimal text, e.g. "8080" gives 8080; text with surrounding
		// spaces throws NumberFormatException.
		this.serverPort = Integer.valueOf(serverPort.getChildNodes().item(0)
				.getNodeValue());
		
		// The basicPath element itself must exist, or the next line throws NullPointerException;
		// only its text is optional.
		Node basicPath = server.getElementsByTagName("basicPath").item(0);
		
		// An empty basicPath leaves serverBasePath unchanged, which is null on a first load.
		if(basicPath.getChildNodes().getLength() > 0)
			serverBasePath = basicPath.getChildNodes().item(0).getNodeValue();
	}


	/**
	 * Same reading as parseServer, writing the location server fields.
	 */
	protected void parseLocationServer(Element locationServer) {
		Element serverAddress = (Element) locationServer.getElementsByTagName(
				"address").item(0);
		this.locationServerAddress = serverAddress.getChildNodes().item(0)
				.getNodeValue();

		Element serverPort = (Element) locationServer.getElementsByTagName(
				"port").item(0);
		this.locationServerPort = Integer.valueOf(serverPort.getChildNodes()
				.item(0).getNodeValue());

		Node basicPath =  locationServer.getElementsByTagName(
		"basicPath").item(0);
		// Empty basicPath keeps the previous locationServerBasePath.
		if(basicPath.getChildNodes().getLength() > 0)
			locationServerBasePath = basicPath.getChildNodes().item(0).getNodeValue();

	}
	
	/**
	 * Same reading as parseServer, writing the image server fields.
	 */
	protected void parseImageServer(Element imageServer) {
		Element serverAddress = (Element) imageServer.getElementsByTagName(
				"address").item(0);
		this.imageServerAddress = serverAddress.getChildNodes().item(0)
				.getNodeValue();

		Element serverPort = (Element) imageServer.getElementsByTagName(
				"port").item(0);
		this.imageServerPort = Integer.valueOf(serverPort.getChildNodes()
				.item(0).getNodeValue());
		
		Node basicPath =  imageServer.getElementsByTagName("basicPath").item(0);
		if(basicPath.getChildNodes().getLength() > 0)
			imageServerBasePath = basicPath.getChildNodes().item(0).getNodeValue();
	}
	
	/**
	 * Same reading as parseServer, writing the ad server fields.
	 */
	protected void parseAdServer(Element adServer) {
		Element serverAddress = (Element) adServer.getElementsByTagName("address").item(0);
		this.adServerAddress = serverAddress.getChildNodes().item(0).getNodeValue();

		Element serverPort = (Element) adServer.getElementsByTagName("port").item(0);
		this.adServerPort = Integer.valueOf(serverPort.getChildNodes().item(0)
				.getNodeValue());
		Node basicPath = adServer.getElementsByTagName("basicPath").item(0);
		if(basicPath.getChildNodes().getLength() > 0)
			adServerBasePath = basicPath.getChildNodes().item(0).getNodeValue();
	}

	/**
	 * Only an address is read here; no port or base path fields exist for this server.
	 */
	private void parseDianpingServer(Element dianpingServer){
		Element serverAddress = (Element) dianpingServer.getElementsByTagName("address").item(0);
		this.dianpingServerAddress = serverAddress.getChildNodes().item(0).getNodeValue();
	}
	
	public void loadConfig(Context context, String path)
			throws IOException, ParserConfigurationException, SAXException {
		// 解析xml
		InputStream input = null;
		try {
			// Declared here so the finally block can close it whatever step fails after opening.
			input = new FileInputStream(CommonUtils2.getFilePath(path, context));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE, 防止外部实体注入; 解析器不支持该特性时保持默认配置
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}

		DocumentBuilder builder = null;

			builder = factory.newDocumentBuilder();

		// With DOCTYPE declarations disallowed, a file that contains one fails here with
		// SAXException.
		Document doc = builder.parse(input);

		Element root = doc.getDocumentElement();
		// Only the first matching element is used; getElementsByTagName searches all descendants,
		// not just direct children of root.
		Element server = (Element) root.getElementsByTagName("server").item(0);
		parseServer(server);

		// Sections are parsed in a fixed order; a failure in one leaves every later section's
		// fields untouched.
		Element locationServer = (Element) root.getElementsByTagName("locationBasedServer").item(0);
		parseLocationServer(locationServer);
		
		Element imageServer = (Element) root.getElementsByTagName("imageServer").item(0);
		parseImageServer(imageServer);
		

		Element adServer = (Element) root.getElementsByTagName("adServer").item(0);
		parseAdServer(adServer);
		
		// The tag name is matched case-sensitively, so it must be written DianpingServer in the
		// file.
		Element dianpingServer = (Element) root.getElementsByTagName("DianpingServer").item(0);
		parseDianpingServer(dianpingServer);
		
		
		} catch (Exception e) {
			throw e;
		} finally {
			// Errors while closing are ignored so they cannot replace an exception already thrown
			// by parsing.
			try {
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (Exception e) {
			
			}
		}
	}
}
