/*
 * Keeps the known accounts in a map keyed by user id and mirrors them in users.xml under the app's
 * files directory. The file holds a <userinfos> root with <autoLogin>, <lastLogin> and one <user>
 * element per account. init must run first: it sets up the parser, creates the file if needed and
 * loads the users, and a failure there empties the map and recreates the file. Each change edits
 * the in-memory DOM, then rewrites the whole file through saveDocument. getCurrentUser caches the
 * user whose id is lastLogin, and setCurrentUser stores a user and caches it; the save, update and
 * get aliases delegate to those two.
 */
package com.cyvaza.date.service.account;

import android.content.Context;

import com.cyvaza.date.log.LogSink;
import com.cyvaza.date.log.LoggerFactory;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.StringUtils;
import com.cyvaza.date.utils.XmlWriter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUserManager
    implements UserManager
{

    /**
     * users starts as a plain HashMap that init wraps. Methods that touch document, logger or
     * context need init to have run first.
     */
    public XmlUserManager()
    {
        users = new HashMap<String, UserInfo>();
        currentUser = null;
        autoLogin = "";
        lastLogin = "";
        buffer = new StringBuilder();
    }

    /**
     * Resolves the user in this order: the cached one, then lastLogin in the map, then a reload of
     * the file followed by a second lookup. A reload that finds users returns that lookup without
     * caching it, so the next call reloads again. A reload that throws is logged and returns null.
     */
    public UserInfo getCurrentUser()
    {
        if(currentUser == null)
        {
            currentUser = getUser(lastLogin);
            if(currentUser == null)
            {
                try
                {
                    if(users == null)
                        users = new HashMap<String, UserInfo>();
                    loadUsers();
                    if(users.size() > 0)
                        return getUser(lastLogin);
                }
                catch(Exception exception)
                {
                    logger.error("XML file init failed", exception);
                    return null;
                }
            }
        }
        return currentUser;
    }

    /**
     * An id that StringUtils.isEmpty rejects gives null; any other id is a plain map lookup.
     */
    public UserInfo getUser(String s)
    {
        if(StringUtils.isEmpty(s))
            return null;
        else
            return users.get(s);
    }

    /**
     * Returns the joined text of the first element named s at any depth, since
     * getElementsByTagName searches all descendants in document order. The result is null when
     * that element has no child nodes, and a NullPointerException is thrown when no such element
     * exists.
     */
    public String getChildText(Element element, String s)
    {
        NodeList nodelist = element.getElementsByTagName(s);
        if(nodelist.item(0) == null)
            throw new NullPointerException();
        NodeList nodelist1 = nodelist.item(0).getChildNodes();
        String s2 = null;
        if(nodelist1.getLength() != 0)
        {
            StringBuilder stringbuilder = new StringBuilder();
            for(int i = 0; i < nodelist1.getLength(); i++)
            {
                Node node = nodelist1.item(i);
                stringbuilder.append(node.getNodeValue());
            }

            s2 = stringbuilder.toString();
        }
        return s2;
    }

    /**
     * Converts one <user> element into a map of tag name to text, with container tags as sub-maps.
     */
    protected Map<String, Object> parseElementMap(Element element)
    {
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        fillMap(hashmap, element);
        return hashmap;
    }

    /**
     * Null text becomes empty and all text is trimmed, so " Bob " is stored as "Bob".
     */
    protected Element createTextElement(Document document1, String s, String s1)
    {
        String s2 = s1;
        if(s1 == null)
            s2 = "";
        if(s2 != null)
            s2 = s2.trim();
        Element element = document1.createElement(s);
        element.appendChild(document1.createTextNode(s2));
        return element;
    }

    /**
     * Creates unsentmails.xml if missing, then builds the XStream, logger and parser. users is
     * then wrapped in a synchronized map, and that wrapper is the object locked by the
     * synchronized blocks below. Finally it makes sure users.xml exists and loads it.
     */
    public void init(Context context1)
    {
        try
        {
            context = context1;
            String s = context.getFilesDir().getAbsolutePath();
            unsentFile = new File((new StringBuilder(String.valueOf(s))).append("/unsentmails.xml").toString());
            if(!unsentFile.exists())
                unsentFile.createNewFile();
            xstream = new XStream(new DomDriver());
            logger = LoggerFactory.getLogger(getClass());
            docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            users = Collections.synchronizedMap(users);
            initFile();
            loadUsers();
        }
        catch(ParserConfigurationException parserconfigurationexception)
        {
            logger.error("DocumentBuilder init failed", parserconfigurationexception);
            // A failure resets the store: both ids are cleared, the map is emptied, and users.xml
            // is deleted and rebuilt by initFile, whose own failure is ignored.
            lastLogin = null;
            autoLogin = null;
            users.clear();
            userFile.delete();
            try
            {
                initFile();
            }
            catch(Exception exception1) { }
        }
        catch(Exception exception)
        {
            logger.error("XML file init failed", exception);
            lastLogin = null;
            autoLogin = null;
            users.clear();
            userFile.delete();
            try
            {
                initFile();
            }
            catch(Exception exception2) { }
        }
    }

    /**
     * A null argument only clears the cache and leaves the stored users alone. Otherwise, under
     * the map's lock, the user replaces any stored one with the same id and then becomes current,
     * even if addUser failed and logged.
     */
    public void setCurrentUser(UserInfo userinfo)
    {
        logger.debug("setCurrentUser");
        if(userinfo == null)
        {
            currentUser = null;
            return;
        }
        synchronized(users)
        {
            addUser(userinfo);
            currentUser = userinfo;
        }
        return;
    }

    /**
     * Walks the direct element children; node type 1 is ELEMENT_NODE. Leaf tags become tag-to-text
     * entries. matchcondition, searchcondition, mailtemplate and setting are collected first and
     * then filled recursively as sub-maps. A repeated leaf tag ends up as one entry holding its
     * first occurrence's text.
     */
    protected void fillMap(Map<String, Object> map, Element element)
    {
        ArrayList arraylist = new ArrayList();
        NodeList nodelist = element.getChildNodes();
        for(int i = 0; i < nodelist.getLength(); i++)
            if(nodelist.item(i).getNodeType() == 1)
            {
                Element element1 = (Element)nodelist.item(i);
                if(element1.getNodeName().equals("matchcondition") || element1.getNodeName().equals("searchcondition") || element1.getNodeName().equals("mailtemplate") || element1.getNodeName().equals("setting"))
                    arraylist.add(element1);
                else
                    map.put(element1.getNodeName(), getChildText(element, element1.getNodeName()));
            }

        for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
        {
            Element element2 = (Element)iterator.next();
            HashMap<String, Object> hashmap = new HashMap<String, Object>();
            map.put(element2.getNodeName(), hashmap);
            fillMap(hashmap, element2);
        }

    }

    public String getAutoLogin()
    {
        return autoLogin;
    }

    /**
     * Replaces any stored user with the same id: removeUser drops the old entry and its <user>
     * element, then the new element is appended from toMap and the file is rewritten. saveDocument
     * logs its own IOException, so the catch here handles DOM or toMap errors. It undoes only the
     * new entry, leaving no user under that id.
     */
    public void addUser(UserInfo userinfo)
    {
        if(userinfo == null)
            throw new RuntimeException("userinfo can't be null.");
        removeUser(userinfo);
        synchronized(users)
        {
            String s = userinfo.userId;
            try
            {
                users.put(s, userinfo);
                Element element = document.getDocumentElement();
                Element element1 = document.createElement("user");
                appendMap(userinfo.toMap(), element1);
                element.appendChild(element1);
                saveDocument();
            }
            catch(Exception exception1)
            {
                users.remove(userinfo.userId);
                logger.error("userinfo add failed", exception1);
            }
        }
    }

    /**
     * Replaces <autoLogin> with an element holding s, where null is written as empty text, then
     * updates the field and rewrites the file. loadUsers reads empty text back as null.
     */
    public void setAutoLogin(String s)
    {
        Element element = document.getDocumentElement();
        NodeList nodelist = element.getElementsByTagName("autoLogin");
        for(int i = 0; i < nodelist.getLength(); i++)
            element.removeChild(nodelist.item(i));

        Element element1 = document.createElement("autoLogin");
        element.appendChild(element1);
        element1.appendChild(document.createTextNode(s == null ? "" : s));
        autoLogin = s;
        saveDocument();
    }

    /**
     * Writes leaf entries first as text elements, so "age"→25 becomes <age>25</age>. Each Map
     * value is then written as a child element filled recursively, so nested sections follow the
     * plain fields. String.valueOf writes a null value as the text "null".
     */
    protected void appendMap(Map<String, Object> map, Element element)
    {
        HashMap hashmap = new HashMap();
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
        {
            String s = (String)iterator.next();
            Object obj = map.get(s);
            if(obj instanceof Map)
            {
                hashmap.put(s, (Map)obj);
                continue;
            }
            element.appendChild(createTextElement(document, s, String.valueOf(obj)));
        }

        for(Iterator iterator1 = hashmap.keySet().iterator(); iterator1.hasNext();)
        {
            String s1 = (String)iterator1.next();
            Element element1 = document.createElement(s1);
            element.appendChild(element1);
            appendMap((Map)hashmap.get(s1), element1);
        }

    }

    public String getLastLogin()
    {
        return lastLogin;
    }

    /**
     * Does nothing when the id is not in the map. Otherwise it drops the entry and the first
     * <user> whose first <id> text equals the id, then saves. If reading an id throws, for example
     * on a <user> with an empty <id>, the entry is put back.
     */
    public void removeUser(UserInfo userinfo)
    {
        if(userinfo == null)
            throw new RuntimeException("userinfo can't bu null.");
        synchronized(users)
        {
            String s = userinfo.userId;
            if(users.containsKey(s))
            {
                try
                {
                    users.remove(s);
                    Element element = document.getDocumentElement();
                    NodeList nodelist = element.getElementsByTagName("user");
                    for(int i = 0; i < nodelist.getLength(); i++)
                    {
                        Element element1 = (Element)nodelist.item(i);
                        if(element1.getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue().equals(s))
                        {
                            element.removeChild(element1);
                            break;
                        }
                    }
                    saveDocument();
                }
                catch(Exception exception1)
                {
                    users.put(s, userinfo);
                    logger.error("userinfo delete failed", exception1);
                }
            }
        }
    }

    /**
     * Same steps as setAutoLogin, applied to <lastLogin>; getCurrentUser resolves this id.
     */
    public void setLastLogin(String s)
    {
        Element element = document.getDocumentElement();
        NodeList nodelist = element.getElementsByTagName("lastLogin");
        for(int i = 0; i < nodelist.getLength(); i++)
            element.removeChild(nodelist.item(i));

        Element element1 = document.createElement("lastLogin");
        element.appendChild(element1);
        element1.appendChild(document.createTextNode(s == null ? "" : s));
        lastLogin = s;
        saveDocument();
    }

    /**
     * Removes the logged-in account from the map and the file, preferring the entry for lastLogin
     * and otherwise whatever getCurrentUser resolves, then empties the map. The cached current
     * user and both ids keep their values.
     */
    public void release()
    {
        if(users != null)
        {
            if(users.get(lastLogin) != null)
                removeUser(users.get(lastLogin));
            else
            {
                UserInfo userinfo = getCurrentUser();
                if(userinfo != null)
                    removeUser(userinfo);
            }
            users.clear();
        }
    }

    /**
     * Writes a skeleton with empty <autoLogin> and <lastLogin> and no users. loadUsers reads those
     * two elements once users exist.
     */
    protected void createDocument()
        throws IOException
    {
        userFile.createNewFile();
        document = docBuilder.newDocument();
        Element element = document.createElement("userinfos");
        Element element1 = document.createElement("autoLogin");
        Element element2 = document.createElement("lastLogin");
        element.appendChild(element1);
        element.appendChild(element2);
        document.appendChild(element);
        saveDocument();
    }

    /**
     * Creates the skeleton only when users.xml is missing; an existing file is left for loadUsers
     * to parse into document.
     */
    protected void initFile()
        throws IOException
    {
        String s = context.getFilesDir().getAbsolutePath();
        userFile = new File((new StringBuilder(String.valueOf(s))).append("/users.xml").toString());
        if(!userFile.exists())
            createDocument();
    }

    /**
     * Parses users.xml into document, which every later edit changes in place. With at least one
     * <user>, it reads both ids, treating an empty element as null, and builds a UserInfo per
     * <user>. With no users, it writes both ids back as empty.
     */
    protected void loadUsers()
        throws IOException, SAXException
    {
        int i = 0;
        document = docBuilder.parse(context.openFileInput(userFile.getName()));
        Element element = document.getDocumentElement();
        NodeList nodelist = element.getElementsByTagName("user");
        if(nodelist.getLength() > 0)
        {
            Element element1 = (Element)element.getElementsByTagName("autoLogin").item(0);
            String s;
            if(element1.getChildNodes().getLength() == 0)
                s = null;
            else
                s = element1.getChildNodes().item(0).getNodeValue();
            autoLogin = s;
            Element element2 = (Element)element.getElementsByTagName("lastLogin").item(0);
            if(element2.getChildNodes().getLength() == 0)
                lastLogin = null;
            else
                lastLogin = element2.getChildNodes().item(0).getNodeValue();
            for(; i < nodelist.getLength(); i++)
            {
                Node node = nodelist.item(i);
                if(node.getNodeType() != 1)
                    continue;
                UserInfo userinfo = null;
                try
                {
                    Map<String, Object> map = parseElementMap((Element)node);
                    userinfo = new UserInfo();
                    userinfo.bindContext(context);
                    userinfo.fromMap(map);
                }
                catch(NullPointerException nullpointerexception)
                {
                    // A user whose parse throws NullPointerException, such as one missing
                    // socketIson, is skipped. Any other exception is only logged, and the loop
                    // still reaches users.put.
                    continue;
                }
                catch(Exception exception)
                {
                    logger.error("split data error:", exception);
                }
                users.put(userinfo.userId, userinfo);
            }

            // stored users do not include the remembered logins: start over with an empty file
            if(!users.containsKey(lastLogin) && !users.containsKey(autoLogin))
            {
                // For example, stored users 7 and 9 with lastLogin 7 are kept whatever autoLogin
                // holds; if the remembered ids are 3 and 5, both users are discarded.
                lastLogin = null;
                autoLogin = null;
                users.clear();
                userFile.delete();
                initFile();
            }
        } else
        {
            // The setters set both fields to null and each one also saves the file.
            setLastLogin(null);
            setAutoLogin(null);
        }
    }

    /**
     * Overwrites users.xml with the whole current DOM. An IOException is only logged, so callers
     * never learn of a failed save and the in-memory changes remain.
     */
    protected void saveDocument()
    {
        FileOutputStream fileoutputstream = null;
        try
        {
            fileoutputstream = new FileOutputStream(userFile);
            XmlWriter xmlwriter = new XmlWriter(true);
            xmlwriter.write(document.getDocumentElement(), fileoutputstream);
            fileoutputstream.flush();
        }
        catch(IOException ioexception)
        {
            logger.error("error on save user info", ioexception);
        }
        finally
        {
            CommonUtils2.closeQuietly(fileoutputstream);
        }
    }

    public String getCurrentUserId()
    {
        return getLastLogin();
    }

    /**
     * Writes <lastLogin>. A cached current user with another id is dropped, so getCurrentUser()
     * resolves the new id.
     */
    public void setCurrentUserId(String s)
    {
        setLastLogin(s);
        // For example, with current user 7, s "9" clears the cache, while s "7" or an empty s
        // keeps it.
        if(currentUser != null && !StringUtils.isEmpty(s) && !s.equals(currentUser.userId))
            currentUser = null;
    }

    /**
     * Writes <autoLogin>. ServiceManager logs in again on start when it equals <lastLogin>.
     */
    public void saveUserId(String s)
    {
        setAutoLogin(s);
    }

    public void saveUser(UserInfo userinfo)
    {
        setCurrentUser(userinfo);
    }

    /**
     * saveUserInfo, update and saveUser all behave exactly like setCurrentUser.
     */
    public void saveUserInfo(UserInfo userinfo)
    {
        setCurrentUser(userinfo);
    }

    public void update(UserInfo userinfo)
    {
        setCurrentUser(userinfo);
    }

    public UserInfo getUserInfo()
    {
        return getCurrentUser();
    }

    public UserInfo getUser()
    {
        return getCurrentUser();
    }

    public UserInfo getInfo()
    {
        return getCurrentUser();
    }

    protected DocumentBuilder docBuilder;
    protected File userFile;
    protected File unsentFile;
    /**
     * The parsed or newly created users.xml tree; edits land here first and saveDocument writes it
     * out.
     */
    protected Document document;
    protected XStream xstream;
    protected LogSink logger;
    protected Context context;
    /**
     * Keyed by userId. After init it is a synchronized wrapper, which addUser, removeUser and
     * setCurrentUser also use as their lock.
     */
    protected Map<String, UserInfo> users;
    /**
     * Filled lazily by getCurrentUser; setCurrentUser and setCurrentUserId replace it or clear it.
     */
    private UserInfo currentUser;
    /**
     * autoLogin and lastLogin mirror the text of their elements and are null when loadUsers finds
     * an element empty.
     */
    protected String autoLogin;
    protected String lastLogin;
    protected StringBuilder buffer;
}
