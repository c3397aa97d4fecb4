/*
 * Combines two profiles of the same user. Attribute lookups try the GEN profile and fall back to
 * the RM profile, while id and groups come from RM only. getInstance serves profiles from a shared
 * cache, building and storing one on a miss. If the cache could not be created, it builds a fresh
 * profile on every call. MyData lookups map each attribute name to a service suffix, find the
 * user's identity for that data-area service through LawsonAuthentication, and read the attribute
 * from that identity's properties.
 */
package com.lorrovia.ios.agent.container.r8_1;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.GroupProfile;
import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.util.cache.LawsonCache;
import com.lorrovia.ios.util.cache.LawsonCacheManager;
import com.lorrovia.lawsec.authen.LSFSecurityAuthenException;
import com.lorrovia.lawsec.authen.LawsonAuthentication;
import com.lorrovia.lawsec.authen.LawsonIdentity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.CacheException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user profile of the r8_1 factory: the ERP's GEN attributes (GenUserProfileImpl) first,
 * then the resource manager's attributes and groups (RmUserProfileImpl). Its MyData attributes
 * are the properties of the user's sign-in identities for the data area's services
 * (&lt;dataArea&gt;_EMPLOYEE, _CUSTOMER, _VENDOR, _REQUESTER). Profiles are kept in userBucketCache.
 */
public class UserProfileImpl implements UserProfile, MyDataProfile {

   private static final Log log = LogFactory.getLog(UserProfileImpl.class);

   /** MyData attribute name to the service suffix of the identity that holds it. */
   private static final Map<String, String> MY_DATA_SERVICES = new LinkedHashMap<String, String>();
   static {
      // The LinkedHashMap keeps this insertion order, and getMyDataAttributeNames reports names in
      // it. Several names share one suffix, so COMPANY and EMPLOYEE both come from the _EMPLOYEE
      // identity.
      MY_DATA_SERVICES.put(COMPANY, "_EMPLOYEE");
      MY_DATA_SERVICES.put(EMPLOYEE, "_EMPLOYEE");
      MY_DATA_SERVICES.put(CUSTOMER, "_CUSTOMER");
      MY_DATA_SERVICES.put(CUST_GROUP, "_CUSTOMER");
      MY_DATA_SERVICES.put(VENDOR, "_VENDOR");
      MY_DATA_SERVICES.put(VENDOR_GROUP, "_VENDOR");
      MY_DATA_SERVICES.put(REQUESTER, "_REQUESTER");
   }

   private static LawsonCache<String, UserProfile> s_users;

   private static boolean s_userCacheless = false;

   static {
      try {
         s_users = new LawsonCache<String, UserProfile>(
               LawsonCacheManager.getInstance().getCache("userBucketCache"));
      } catch (CacheException ce) {
         log.error("error creating user cache", ce);
         // From here on getInstance skips the cache, and every call builds a new profile, reading
         // both sources again.
         s_userCacheless = true;
      }
   }

   public static UserProfile getInstance(String uid)
       throws AgentException {
      if (s_userCacheless) {
         return new UserProfileImpl(uid);
      }
      // Example: the first call for a uid misses, builds the profile and stores it. Later calls
      // return that same object while the cache still holds the entry.
      UserProfile userProfile = s_users.getObjectEntry(uid);
      if (userProfile == null) {
         userProfile = new UserProfileImpl(uid);
         s_users.putEntry(uid, userProfile);
      }
      return userProfile;
   }

   private final GenUserProfileImpl m_gen;
   private final RmUserProfileImpl m_rm;

   private UserProfileImpl(String uid)
       throws AgentException {
      m_gen = new GenUserProfileImpl(uid);
      m_rm = new RmUserProfileImpl(uid);
   }

   public String getId() {
      return m_rm.getId();
   }

   public List getAttributes(String name)
       throws AgentException {
      List values = m_gen.getAttributes(name);
      // GEN wins whenever it has at least one value; only an empty GEN list falls through to RM.
      return values.isEmpty() ? m_rm.getAttributes(name) : values;
   }

   public Iterator getAttributeNames()
       throws AgentException {
      // The LinkedHashSet drops duplicates and keeps GEN names first: GEN {a, b} and RM {b, c}
      // give a, b, c.
      Set<Object> names = new LinkedHashSet<Object>();
      for (Iterator i = m_gen.getAttributeNames(); i.hasNext();) {
         names.add(i.next());
      }
      for (Iterator i = m_rm.getAttributeNames(); i.hasNext();) {
         names.add(i.next());
      }
      return names.iterator();
   }

   public GroupProfile getGroupProfile(String gid)
       throws AgentException {
      return m_rm.getGroupProfile(gid);
   }

   public Iterator getGroupProfileIds()
       throws AgentException {
      return m_rm.getGroupProfileIds();
   }

   public String getMyDataAttribute(String dataArea, String attribute)
       throws AgentException {
      // A name outside the map returns null at once, without contacting security.
      String suffix = MY_DATA_SERVICES.get(attribute);
      if (suffix == null) {
         return null;
      }
      try {
         LawsonAuthentication.initialize();
         // The resource name is the data area plus the suffix: PROD and EMPLOYEE give
         // PROD_EMPLOYEE. A user with no identity there yields null.
         LawsonIdentity ident = LawsonAuthentication.getXRefInstance().getIdentityForResource(
               dataArea + suffix, getId());
         return ident == null ? null : (String) ident.getProperty(attribute);
      } catch (LSFSecurityAuthenException sae) {
         throw new SystemRuntimeException("Lawson Security", sae);
      }
   }

   public Iterator getMyDataAttributeNames(String dataArea)
       throws AgentException {
      List<String> names = new ArrayList<String>();
      for (String attribute : MY_DATA_SERVICES.keySet()) {
         // Makes one identity lookup per name, seven in all, through getMyDataAttribute. A name is
         // listed only when its value is non-null.
         if (getMyDataAttribute(dataArea, attribute) != null) {
            names.add(attribute);
         }
      }
      return names.iterator();
   }
}
