package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads and changes the custom form definition files of the file manager.
 * A custom form definition names its index keys in attributes of its root
 * element: TOKEN, PDL, ID and ISDEFAULT (names matched in any case), e.g.
 * <code>&lt;form TOKEN="AP10.1" PDL="PROD" ID="1" ISDEFAULT="1"&gt;</code>.
 */
public class FileManagerXmlProcessor {

	private static final String ATTR_TOKEN = "TOKEN";
	private static final String ATTR_PDL = "PDL";
	private static final String ATTR_ID = "ID";
	private static final String ATTR_DEFAULT = "ISDEFAULT";
	private static final String ATTR_OLDPDL = "OLDPDL";

	private static final String CUSTOM_FILE_TYPE = "*.xml";

	private Log log = LogFactory.getLog(FileManagerXmlProcessor.class);

	/**
	 * The product line changes made by convertCustomDefinitionPdls.
	 */
	public class CustomFormPdlChangeInfo {
		public Vector<CustomFormPdlChangeItem> customs = new Vector<CustomFormPdlChangeItem>();
		public String strNewPdl;
	}

	/**
	 * One custom form handled by convertCustomDefinitionPdls; errorStatus is
	 * a FileManagerException status, 0 when the change succeeded.
	 */
	public class CustomFormPdlChangeItem {
		public String strId;
		public String strPdlFromIndex;
		public String strDefaultNum;
		public String strFileName;
		public String strFilePath;
		public int errorStatus;
	}

	public FileManagerXmlProcessor() {
	}

	/**
	 * Reads the index keys of a custom form definition file. The file path
	 * of the record is the file's folder.
	 */
	public FileManagerIndexRecord getCustomFormDefinitionFileInfo(File file) throws FileManagerException {
		Element root = parse(file).getDocumentElement();

		FileManagerIndexRecord ir = new FileManagerIndexRecord();
		ir.fileName = file.getName();
		ir.filePath = file.getParent();
		ir.token = getAttribute(root, ATTR_TOKEN);
		ir.pdl = getAttribute(root, ATTR_PDL);
		ir.id = getAttribute(root, ATTR_ID);
		ir.isDefault = getAttribute(root, ATTR_DEFAULT);
		if (isEmpty(ir.token) || isEmpty(ir.pdl) || isEmpty(ir.id)) {
			throw new FileManagerException(FileManagerException.BAD_FILE_DATA, file.getPath());
		}
		if (isEmpty(ir.isDefault)) {
			ir.isDefault = "0";
		}
		ir.isValidIndexRecord = true;
		return ir;
	}

	/**
	 * Indexes every custom form definition file (*.xml) in rootDir/folder,
	 * and in its subfolders unless noRecurse is set. A file that cannot be
	 * indexed is returned with isValidIndexRecord false and its exception.
	 */
	public FileManagerIndexRecord[] addCustomsFolderToIndex(String rootDir, String folder, boolean noRecurse,
			UserProfile user) throws FileManagerException {
		String rmid = getRmid(user);
		FileManager manager = new FileManager();
		FileManagerIndexHandler indexer = new FileManagerIndexHandler();

		String folderName = rootDir + "/" + ((folder == null) ? "" : folder);
		File[] files = noRecurse ? manager.getFileList(folderName, CUSTOM_FILE_TYPE)
				: manager.getRecursiveFileList(folderName, CUSTOM_FILE_TYPE);

		FileManagerIndexRecord[] records = new FileManagerIndexRecord[files.length];
		for (int i = 0; i < files.length; i++) {
			FileManagerIndexRecord ir;
			try {
				ir = getCustomFormDefinitionFileInfo(files[i]);
				// The index keeps paths relative to rootDir.
				ir.filePath = FileManager.removeRootDirPrefix(rootDir, ir.filePath);
				indexer.createTokenIndexRecord(ir, true, rmid);
			} catch (FileManagerException e) {
				if (log.isDebugEnabled()) {
					log.debug("addCustomsFolderToIndex(): " + files[i].getPath() + " not indexed", e);
				}
				ir = new FileManagerIndexRecord();
				ir.fileName = files[i].getName();
				ir.filePath = FileManager.removeRootDirPrefix(rootDir, files[i].getParent());
				ir.isValidIndexRecord = false;
				ir.exception = e;
			}
			records[i] = ir;
		}

		UIDef.rebuildCache(rmid);
		return records;
	}

	/**
	 * Moves indexed custom forms to another product line. The posted XML
	 * names the new product line in the PDL attribute of its root element;
	 * an OLDPDL attribute limits the change to the forms of that product
	 * line. Each form's file under rootDir gets the new PDL and its index
	 * record is replaced.
	 */
	public CustomFormPdlChangeInfo convertCustomDefinitionPdls(String rootDir, byte[] bytes, UserProfile user)
			throws FileManagerException {
		String rmid = getRmid(user);
		if (bytes == null || bytes.length == 0) {
			throw new FileManagerException(FileManagerException.MISSING_PARAMETER, ATTR_PDL);
		}
		Element request = parse(new InputSource(new ByteArrayInputStream(bytes))).getDocumentElement();
		String newPdl = getAttribute(request, ATTR_PDL);
		String oldPdl = getAttribute(request, ATTR_OLDPDL);
		if (isEmpty(newPdl)) {
			throw new FileManagerException(FileManagerException.MISSING_PARAMETER, ATTR_PDL);
		}

		CustomFormPdlChangeInfo info = new CustomFormPdlChangeInfo();
		info.strNewPdl = newPdl;

		FileManagerIndexHandler indexer = new FileManagerIndexHandler();
		FileManagerIndexRecord[] records = indexer.getAllTokenIndexRecords(rmid);
		for (int i = 0; i < records.length; i++) {
			FileManagerIndexRecord ir = records[i];
			if (!isEmpty(oldPdl) && !oldPdl.equalsIgnoreCase(ir.pdl)) {
				continue;
			}
			CustomFormPdlChangeItem itm = new CustomFormPdlChangeItem();
			itm.strId = ir.id;
			itm.strPdlFromIndex = ir.pdl;
			itm.strDefaultNum = ir.isDefault;
			itm.strFileName = ir.fileName;
			itm.strFilePath = ir.filePath;
			try {
				File file = new File(FileManager.getFileManagerRoot() + File.separator + rootDir + File.separator
						+ ir.filePath, ir.fileName);
				if (!file.exists()) {
					throw new FileManagerException(FileManagerException.FILE_NOT_FOUND, file.getPath());
				}
				changePdlInFile(file, newPdl);
				ir.pdl = newPdl;
				// the old records are found by the path in the form the index handler compares
				ir.filePath = StringUtil.fixPath(ir.filePath).replace('\\', '/');
				indexer.createTokenIndexRecord(ir, true, rmid);
				itm.errorStatus = FileManagerException.STATUS_OK;
			} catch (FileManagerException e) {
				log.error("convertCustomDefinitionPdls(): " + ir.fileName, e);
				itm.errorStatus = e.getStatus();
			}
			info.customs.add(itm);
		}

		UIDef.rebuildCache(rmid);
		return info;
	}

	/**
	 * Writes the new product line into the PDL attribute of the file's root
	 * element.
	 */
	private void changePdlInFile(File file, String newPdl) throws FileManagerException {
		Document doc = parse(file);
		Element root = doc.getDocumentElement();
		Attr pdlAttr = findAttribute(root, ATTR_PDL);
		if (pdlAttr == null) {
			throw new FileManagerException(FileManagerException.UNABLE_TO_CHANGE_XML_IN_FILE, file.getPath());
		}
		pdlAttr.setValue(newPdl);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			if (doc.getXmlEncoding() != null) {
				t.setOutputProperty(OutputKeys.ENCODING, doc.getXmlEncoding());
			}
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (TransformerException e) {
			throw new FileManagerException(FileManagerException.UNABLE_TO_CHANGE_XML_IN_FILE, e);
		}
	}

	private Document parse(File file) throws FileManagerException {
		return parse(new InputSource(file.toURI().toString()));
	}

	private Document parse(InputSource source) throws FileManagerException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return dbf.newDocumentBuilder().parse(source);
		} catch (SAXException e) {
			throw new FileManagerException(FileManagerException.UNABLE_TO_PARSE_XML_FILE, e);
		} catch (IOException e) {
			throw new FileManagerException(FileManagerException.FILE_ERROR, e);
		} catch (ParserConfigurationException e) {
			throw new FileManagerException(FileManagerException.UNKNOWN_ERROR, e);
		}
	}

	private Attr findAttribute(Element element, String name) {
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			if (attr.getName().equalsIgnoreCase(name)) {
				return attr;
			}
		}
		return null;
	}

	private String getAttribute(Element element, String name) {
		Attr attr = findAttribute(element, name);
		return (attr == null) ? null : attr.getValue().trim();
	}

	private boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private String getRmid(UserProfile user) throws FileManagerException {
		try {
			return user.getId();
		} catch (AgentException e) {
			throw new FileManagerException(FileManagerException.CONFIGURATION_ERROR, e);
		}
	}
}
