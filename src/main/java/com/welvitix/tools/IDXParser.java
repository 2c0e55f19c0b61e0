package com.welvitix.tools;

import com.welvitix.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * This class is used to parse an index in idx format and generate XML for it.
 */

public class IDXParser {

	/*
	 * Logger handle.
	 */
	private static Logger m_log = LogManager.getLogger(IDXParser.class);
	
	
	/*
	 * Path to idx files.
	 */
	private static final String IDX_PATH = "data/ProcedureData/Indices";
	
	
	/**
	 * Main method
	 * 
	 * -Parse idx file.
	 * -Generate XML and write XML file.
	 * 
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		IDXParser pp = new IDXParser();
		
		// Parse each idx file and write an XML file.
		File directory = new File(".", IDX_PATH);
		// Only files directly in this folder whose extension is idx are listed; subfolders are not
		// searched.
		Collection allIndexes = FileUtils.listFiles(directory, new String[] {"idx"}, false);
		Iterator indexIterator = allIndexes.iterator();
		
		while(indexIterator.hasNext())	{
			File currentFile = (File)indexIterator.next();
			Document newIndex = pp.readFile(currentFile);
			// Output goes next to each input, e.g. Foo.idx becomes Foo.xml in the same folder.
			pp.writeDocument(newIndex, pp.convertFileName(IDX_PATH + Util.FILE_SEPARATOR + currentFile.getName()));
		}
	}
	
	
	/**
	 * Convert file name extension from .idx to .xml
	 * 
	 * @param path
	 * @return
	 */
	private String convertFileName(String path) {
		// Every ".idx" in the path is replaced, not just the final extension.
		return StringUtils.replace(path, ".idx", ".xml");
	}
	
	
	/**
	 * Write an XML file.  The input file has been changed from .idx to .xml.
	 * 
	 * @param document
	 * @param path
	 * @throws IOException 
	 */
	private void writeDocument(Document document, String path) throws IOException {
		OutputFormat format = OutputFormat.createPrettyPrint();
		// The output is written as UTF-8, while the FileReader below reads input in the platform's
		// default charset.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8");
		XMLWriter writer = new XMLWriter(w, format);
		writer.write(document);
		// Closing the XMLWriter flushes the pretty-printed text and closes the file stream.
		writer.close();
	}
	
	
	/**
	 * Parse an idx file and construct a PropertyIndex.
	 * 
	 * @param idx The idx file to be parsed.
	 * @return The PropertyIndex.
	 * @throws IOException
	 */
	private Document readFile(File idx) throws IOException {
		m_log.debug("readFile:  Parsing: " + idx.getName());
		
		// Construct PropertyIndex.
		Element root = DocumentHelper.createElement("PropertyIndex");
		Document doc = DocumentHelper.createDocument(root);
		
		BufferedReader br = new BufferedReader(new FileReader(idx));
		
		// Get top line
		String line = readNewLine(br);
		while(line != null) {
			if(line.length() == 0) {
				line = readNewLine(br);
				continue;
			}
			
			// The line is trimmed and non-empty here, so words always has at least one entry.
			String [] words = StringUtils.split(line);
		
			// Contains a category's attributes.
			if(words[0].equalsIgnoreCase("Category")) {
				m_log.debug("readFile:  Found: " + line);

				// Add element for this category.
				Element element = DocumentHelper.createElement("category");
				
				// Set id and get over to next info.
				element.addAttribute("id", StringUtils.substringAfter(line, words[0]).trim());
				do {
					line = readNewLine(br);
				} while(line != null && line.length() == 0);
				words = StringUtils.split(line);
			
				// Check, make sure next line has Name; blank lines before it are skipped.
				if(words != null && words[0].equalsIgnoreCase("Name")) {
					element.addAttribute("name", StringUtils.substringAfter(line, words[0]).trim());
				} else {
					m_log.error("addProcedures:  Expected to find Name attribute in: " + line);
					System.exit(1);					
				}
				
				// Get properties of this category.
				line = addProperties(element, br);
				
				// Add category to PropertyIndex.
				root.add(element);
			} else {
				line = readNewLine(br);
			}
		}

		// Done with BufferedReader
		br.close();
		
		return doc;
	}
	
	
	/**
	 * Add all properties for this category.
	 * 
	 * @param parent Parent element.
	 * @param br BufferedReader for this idx file.
	 * @return String
	 * @throws IOException
	 */
	private String addProperties(Element parent, BufferedReader br) throws IOException {
		// Get next line
		String line = readNewLine(br);
		while(line != null) {
			if(line.length() == 0) {
				line = readNewLine(br);
				continue;
			}
			
			String [] words = StringUtils.split(line);
		
			// This line is not consumed; it is returned so readFile can start the next category.
			if(words[0].equalsIgnoreCase("Category")) {
				// Next category, back to category processing.
				break;
			}
			
			if(words[0].equalsIgnoreCase("Property")) {
				m_log.debug("addProperties:  Found: " + line);

				// Add this particular property to category.
				Element element = parent.addElement("property");
				
				// Set id and get over to next info.
				element.addAttribute("id", StringUtils.substringAfter(line, words[0]).trim());
				do {
					line = readNewLine(br);
				} while(line != null && line.length() == 0);
				words = StringUtils.split(line);
			
				// Check, make sure next line has Name; blank lines before it are skipped.
				if(words != null && words[0].equalsIgnoreCase("Name")) {
					element.addAttribute("name", StringUtils.substringAfter(line, words[0]).trim());
				} else {
					m_log.error("addProcedures:  Expected to find Name attribute in: " + line);
					System.exit(1);					
				}
				
				// Look for description of property.
				StringBuffer description = new StringBuffer("");
				StringBuffer altDescription = new StringBuffer("");
				while((line = readNewLine(br)) != null) {
					if(line.length() == 0) {
						continue;
					}
					
					words = StringUtils.split(line);
				
					// Found description line?
					if(words[0].equalsIgnoreCase("Description")) {
						// Text on Description lines is joined with no separator and used only when
						// no free-text lines follow.
						altDescription.append(StringUtils.substringAfter(line, words[0]).trim());
						continue;
					}
					
					// Found units?
					if(words[0].equalsIgnoreCase("Units")) {
						element.addAttribute("units", StringUtils.substringAfter(line, words[0]).trim());
						continue;
					}
					
					// Leave description and proceed to procedure.
					if(words[0].equalsIgnoreCase("Procedure") || words[0].equalsIgnoreCase("Property") || words[0].equalsIgnoreCase("Category")) {
						// The keyword line stays in line and is handed to addProcedures as its
						// current line.
						break;
					}
	
					// Still in description.
					description.append(line + " ");					
				}
				
				// If description was found, add it.
				if(description.length() > 0) {
					element.addElement("description").addText(description.toString().trim());
				} else {
					// Use alternate description if necessary.
					element.addElement("description").addText(altDescription.toString());
				}
	
				// Get all procedures for this property.
				line = addProcedures(element, line, br);
			} else {
				line = readNewLine(br);
			}
		}

		return line;
	}
	
	
	/**
	 * Add all procedures for this property.
	 * 
	 * @param parent
	 * @param line The current line to parse.
	 * @param br
	 * @return The next line to parse. This will be whatever ends the list of procedures.
	 * It can be Property or Category.  If its Property, the calling method will have to be the
	 * calling method of this method.
	 * @throws IOException
	 */
	private String addProcedures(Element parent, String line, BufferedReader br) throws IOException {
		while(line != null) {
			if(line.length() == 0) {
				line = readNewLine(br);
				continue;
			}
			
			String [] words = StringUtils.split(line);
		
			// Next property or category?  Leave processing of this line to caller of this method.
			if(words[0].equalsIgnoreCase("Property") || words[0].equalsIgnoreCase("Category")) {
				break;
			}
			
			// Found a procedure?
			if(words[0].equalsIgnoreCase("Procedure")) {
				m_log.debug("addProcedures:  Found: " + line);
				
				// Get id and determine file name for procedure.
				Element element = parent.addElement("procedure");
				// The id is only the second word, with each Util.FILE_SEPARATOR replaced by an
				// underscore.
				element.addAttribute("id", StringUtils.replace(words[1], Util.FILE_SEPARATOR, "_"));

				do {
					line = readNewLine(br);
				} while(line != null && line.length() == 0);
				words = StringUtils.split(line);
			
				// Check, make sure next line has Name; blank lines before it are skipped.
				if(words != null && words[0].equalsIgnoreCase("Name")) {
					element.addAttribute("name", StringUtils.substringAfter(line, words[0]).trim());
				} else {
					m_log.error("addProcedures:  Expected to find Name attribute in: " + line);
					System.exit(1);					
				}
				
				// Get description.
				StringBuffer description = new StringBuffer("");
				while((line = readNewLine(br)) != null) {
					if(line.length() == 0) {
						continue;
					}
					
					words = StringUtils.split(line);
					
					// Discard this 
					if(words[0].equalsIgnoreCase("Description")) {
						// Unlike properties, Description lines in a procedure are dropped
						// entirely.
						continue;
					}
					
					// End of procedure?
					if(words[0].equalsIgnoreCase("Procedure") || words[0].equalsIgnoreCase("Property") || words[0].equalsIgnoreCase("Category")) {
						break;
					}

					description.append(line + " ");
				}
				element.addElement("description").addText(description.toString().trim());
				
				// Leave processing of line to callng method.
				if(words[0].equalsIgnoreCase("Property") || words[0].equalsIgnoreCase("Category")) {
					// Property or Category ends this property's procedures; a Procedure line
					// instead loops round as the next procedure.
					return line;
				}
			} else {
				// Unknown line encountered.  Continue processing.
				line = readNewLine(br);
			}
		}

		// Reached with null at end of file or with a Property or Category line left for the
		// caller.
		return line;
	}
	
	
	/**
	 * Read a line from a BufferedReader, returning a line that does not begin with //.
	 * 
	 * @param br
	 * @return The String.
	 * @throws IOException
	 */
	private String readNewLine(BufferedReader br) throws IOException {
		String line = br.readLine();
		
		// The comment test runs before trimming, so a "//" line with leading spaces is returned as
		// ordinary text.
		while((line != null) && line.startsWith("//")) {
			line = br.readLine();
		}
		
		// Trimming makes whitespace-only lines empty, which every caller skips.
		return((line != null)? line.trim() : null);
	}
}
