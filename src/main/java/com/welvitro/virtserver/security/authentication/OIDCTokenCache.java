/*
 * Puts a time-limited cache in front of OIDCTokenValidator. verifyToken first drops expired
 * entries from both maps. It returns true for a token that is still cached, and otherwise
 * validates the token, builds user info from it, stores the user in the legacy user store and
 * caches it for the TTL. getUserInfo only reads the cache, so it has data only for tokens verified
 * here that have not yet expired or been logged out.
 */
package com.welvitro.virtserver.security.authentication;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.users.VirtServerUsers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches verified tokens with their expiry times and the user info built from them, both in
 * ConcurrentHashMaps keyed by the token string.
 */
@Singleton
public class OIDCTokenCache {

    private static final String TTL_PROPERTY_NAME = "virtserver.oidc.cachetimeout";
    /**
     * Milliseconds, so 30 seconds; used when the system property is unset or not a number.
     */
    private static final long DEFAULT_TTL = 30000;
    private final Map<String, Long>       tokens      = new ConcurrentHashMap<>();
    private final Map<String, OIDCUserInfo> userInfoMap = new ConcurrentHashMap<>();
    private final OIDCTokenValidator validator;
    private final VirtServerUsers virtServerUsers = VirtServerUsers.getInstance();
    private final VirtServerConfigurationContainer configurationContainer;

    @Inject
    public OIDCTokenCache(OIDCTokenValidator validator, VirtServerConfigurationContainer configurationContainer) {
        this.validator = validator;
        this.configurationContainer = configurationContainer;
    }

    public boolean verifyToken(String token){
        long now = System.currentTimeMillis();
        // Expired entries are swept from both maps on every call before the lookup, so their user
        // info is gone from then on.
        tokens.entrySet().removeIf(e -> {
            if(e.getValue() <= now){
                userInfoMap.remove(e.getKey());
                return true;
            }
            return false;
        });
        Long expiry = tokens.get(token);
        if(expiry != null && expiry > now){
            return true;
        }
        if(validator.verifyToken(token)){
            boolean saved = saveUser(token);
            // The TTL starts once the user is saved. A token that passes validation but yields no
            // login returns false and is never cached.
            if(saved) tokens.put(token, System.currentTimeMillis() + getTTL());
            return saved;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when both maps held the token. If tokens lacks it, the && short-circuits
     * and userInfoMap is left untouched.
     */
    public boolean updateCacheOnLogout(String token){
        return (tokens.remove(token) != null && userInfoMap.remove(token) != null);
    }

    public OIDCUserInfo getUserInfo(String token){
        return userInfoMap.get(token);
    }

    /**
     * A null login stops here before any database update or caching happens.
     */
    private boolean saveUser(String token){
        OIDCUserInfo userInfo = new OIDCUserInfo(token, configurationContainer, validator);
        if(null == userInfo.getLogin()){
            return false;
        }
        updateUserDatabase(userInfo);
        addUserInfoToCache(userInfo, token);
        return true;
    }

    private void updateUserDatabase(OIDCUserInfo userInfo){
        virtServerUsers.addOrUpdateExistingOidcUser(userInfo);
    }

    private void addUserInfoToCache(OIDCUserInfo userInfo, String token){
        userInfoMap.put(token, userInfo);
    }

    /**
     * Long.parseLong(null) also throws NumberFormatException, so an unset property falls back to
     * DEFAULT_TTL. For example, setting the property to 60000 caches tokens for one minute.
     */
    private long getTTL(){
        try {
            return Long.parseLong(System.getProperty(TTL_PROPERTY_NAME));
        } catch (NumberFormatException nfe){
            return DEFAULT_TTL;
        }
    }
}
