package org.wso2.am.choreo.extensions.token.handler.utils;

import choreo.apis.Types;
import choreo.apis.UserServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

import java.util.List;

import org.wso2.am.choreo.extensions.token.handler.internal.ServiceReferenceHolder;

/**
 * Client of the user service at the endpoint of the configuration cached in ServiceReferenceHolder.
 */
public class GrpcClient {

    /**
     * Finds a user's groups over a plaintext channel that is shut down after the call.
     *
     * @param idpId identity provider user id of the user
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
