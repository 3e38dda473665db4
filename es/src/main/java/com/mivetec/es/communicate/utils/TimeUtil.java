/*
 * Asks a remote SOAP service for the current time and checks a deadline against it. getSystemTime
 * posts a bundled request and parses the XML reply into a Timestamp, and isTimeover compares that
 * with the given end time, so the local clock is never used.
 */
package com.mivetec.es.communicate.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimeUtil {
	/**
	 * 获取系统时间
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Timestamp getSystemTime() throws Exception {

		URL url = new URL("http://www.vendor.example/authorizeservice.asmx");

		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		BufferedInputStream bis = new BufferedInputStream(TimeUtil.class.getClassLoader()
				.getResourceAsStream("com/mivetec/es/communicate/utils/SOAP.xml"));

		// The body is buffered fully so that its exact size can be sent as Content-Length before
		// writing.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		copy(bis, bout);
		bis.close();
		byte[] buffer = bout.toByteArray();
		httpConn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
		httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		httpConn.setRequestProperty("SOAPAction", "http://www.vendor.example/GetTime");
		httpConn.setRequestMethod("POST");
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		OutputStream out = httpConn.getOutputStream();

		out.write(buffer);
		out.close();

		InputStream input = httpConn.getInputStream();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keep the response from pulling in external entities
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder builder = dbf.newDocumentBuilder();

		Document doc = builder.parse(input);
		Element root = doc.getDocumentElement();

		NodeList books = root.getElementsByTagName("GetTimeResponse");

		int cc = books.getLength();

		if(cc>0)
		{
			String p = books.item(0).getNodeName();

			 // Reads the text inside the first child of the first GetTimeResponse, expected in the
			 // form yyyy-MM-ddTHH:mm:ss.
			 p = books.item(0).getChildNodes().item(0).getFirstChild().getNodeValue();
			
			// With no zone in the pattern, the text is read in the JVM's default time zone.
			SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date now=bartDateFormat.parse(p);
			
			return new Timestamp(now.getTime());
		}
		
        // Null means the reply held no GetTimeResponse element.
        return null;
	}

	public static boolean isTimeover(Timestamp endTime) {
		Timestamp nowTime;
		// A failed lookup or a null time counts as not expired, and an equal time is also not
		// expired.
		try {
			nowTime = getSystemTime();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (nowTime == null)
			return false;

		if (nowTime.getTime() > endTime.getTime())
			return true;
		else
			return false;

	}

	// Copies all bytes from the input stream to the output stream
	private static void copy(InputStream from, OutputStream to)
			throws IOException {
		// Copies in 256-byte chunks until read returns -1, holding both stream locks for the whole
		// copy.
		synchronized (from) {
			synchronized (to) {
				byte[] buffer = new byte[256];
				int nRead;
				while ((nRead = from.read(buffer)) != -1) {
					to.write(buffer, 0, nRead);
				}
			}
		}
	}
}
