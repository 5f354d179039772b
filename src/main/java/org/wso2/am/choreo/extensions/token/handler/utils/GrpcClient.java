package org.wso2.am.choreo.extensions.token.handler.utils;

import choreo.apis.Types;
import choreo.apis.UserServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

import java.util.List;

import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;

/**
 * Client of the user service at the endpoint that the configuration cached in ServiceReferenceHolder names.
 */
public class GrpcClient {

    /**
     * Finds the groups of the user with the given identity provider user id.
     */
    public static List<Types.Group> findUserGroupsByIdpId(String idpId)
            throws StatusRuntimeException, GrpcClientException {

        String endpoint = ServiceReferenceHolder.getInstance().getChoreoExtensionConfiguration()
                .getUserServiceEndpoint();
        if (endpoint == null) {
            throw new GrpcClientException("No user service endpoint is configured");
        }
        ManagedChannel channel = ManagedChannelBuilder.forTarget(endpoint).usePlaintext().build();
        try {
            return UserServiceGrpc.newBlockingStub(channel).findUserGroupsByIdpId(
                    Types.FindUserGroupsByIdpIdRequest.newBuilder().setIdpId(idpId).build()).getGroupsList();
        } finally {
            channel.shutdownNow();
        }
    }
}
