package org.wso2.am.choreo.extensions.token.handler.utils;

import choreo.apis.Types;

import io.grpc.StatusRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wso2.am.choreo.extensions.core.ChoreoExtensionConfiguration;
import org.wso2.am.choreo.extensions.core.ChoreoServiceProvider;
import org.wso2.am.choreo.extensions.core.TokenHandlerConfiguration;
import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;

/**
 * Static helpers that resolve Choreo scopes from the token handler configuration held in
 * ServiceReferenceHolder.
 */
public class ChoreoScopeIssuerUtils {

    private static final String SCOPE_PREFIX = "urn:choreo:";

    /**
     * Returns scopes that a user has in choreo portal.
     *
     * @param idpId            identity provider user id of the authorized user
     * @param clientId         client id of the issued token to generate the scopes
     * @param requestedScopes  requested scopes for the token
     * @return An array of scopes in choreo
     */
    public static String[] getScopes(String idpId, String clientId, String[] requestedScopes)
            throws StatusRuntimeException, GrpcClientException {

        // Remote lookup; a gRPC failure propagates to the caller.
        List<Types.Group> groups = GrpcClient.findUserGroupsByIdpId(idpId);
        List<String> scopeList = new ArrayList<>();
        for (Types.Group group : groups) {
            for (String apimScope : getMatchingScopeList(clientId)) {
                // For example, org UUID "abc" and configured scope "deploy" give
                // "urn:choreo:abc:deploy".
                String scope = SCOPE_PREFIX.concat(group.getOrgUuid()).concat(":").concat(apimScope);
                // A configured scope is kept only if the client requested it. The contains check
                // keeps a single copy when several groups share an organization. Output order
                // follows group order, then configured scope order.
                if (Arrays.asList(requestedScopes).contains(apimScope) && !scopeList.contains(scope)) {
                    scopeList.add(scope);
                }
            }
        }
        return scopeList.toArray(new String[0]);
    }

    /**
     * Check for a matching client ID among service providers.
     *
     * @param clientId client ID
     */
    public static boolean isClientIdMatching(String clientId) {

        List<ChoreoServiceProvider> choreoServiceProviderList = getChoreoSpList();
        // A null clientId matches nothing.
        return choreoServiceProviderList.stream().anyMatch(app -> app.getClientId().equals(clientId));
    }

    /**
     * Retrieve service provider list from the configurations.
     *
     * @return a list of service providers
     */
    public static List<ChoreoServiceProvider> getChoreoSpList() {

        // A missing configuration or token handler section yields an empty list, so no client ID
        // matches.
        ChoreoExtensionConfiguration choreoExtensionConfig =
                ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration();
        if (choreoExtensionConfig == null) {
            return new ArrayList<>();
        }
        TokenHandlerConfiguration tokenHandlerConfiguration = choreoExtensionConfig.getTokenHandlerConfiguration();
        if (tokenHandlerConfiguration == null) {
            return new ArrayList<>();
        }
        return tokenHandlerConfiguration.getChoreoSpList();
    }

    /**
     * Retrieve matching scope list for a client Id.
     *
     * @param clientId client ID
     */
    public static List<String> getMatchingScopeList(String clientId) throws NullPointerException {

        List<ChoreoServiceProvider> choreoServiceProviderList = getChoreoSpList();
        // If client IDs are duplicated, the first matching entry's scopes are used.
        for (ChoreoServiceProvider sp : choreoServiceProviderList) {
            if (sp.getClientId().equals(clientId)) {
                return Arrays.asList(sp.getScopes());
            }
        }
        // An unknown client gets no scopes, so getScopes returns an empty array.
        return new ArrayList<>();
    }

    /**
     * Check whether configurations are set.
     *
     * @return configuration availability state
     */
    public static boolean isConfigsSet() {

        // This checks the configuration cached in the holder, not whether a service is currently
        // bound.
        return ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration() != null;
    }
}
