// Stand-in for the remote user service: a gRPC server that answers each user's groups from a data file
// whose lines are an identity provider user id and the org UUIDs of that user's groups.
// Arguments: the port to listen on, and the data file.
package org.wso2.am.choreo.extensions.stubs;

import choreo.apis.Types;
import choreo.apis.UserServiceGrpc;

import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserServiceStandIn extends UserServiceGrpc.UserServiceImplBase {

    private final Map<String, List<String>> orgUuidsByIdpId = new HashMap<>();

    public UserServiceStandIn(Path dataFile) throws IOException {

        for (String line : Files.readAllLines(dataFile)) {
            List<String> words = Arrays.asList(line.trim().split("\\s+"));
            orgUuidsByIdpId.put(words.get(0), words.subList(1, words.size()));
        }
    }

    @Override
    public void findUserGroupsByIdpId(Types.FindUserGroupsByIdpIdRequest request,
                                      StreamObserver<Types.FindUserGroupsByIdpIdResponse> responseObserver) {

        Types.FindUserGroupsByIdpIdResponse.Builder response = Types.FindUserGroupsByIdpIdResponse.newBuilder();
        for (String orgUuid : orgUuidsByIdpId.getOrDefault(request.getIdpId(), List.of())) {
            response.addGroups(Types.Group.newBuilder().setOrgUuid(orgUuid));
        }
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }

    public static void main(String[] args) throws Exception {

        ServerBuilder.forPort(Integer.parseInt(args[0])).addService(new UserServiceStandIn(Path.of(args[1])))
                .build().start().awaitTermination();
    }
}
