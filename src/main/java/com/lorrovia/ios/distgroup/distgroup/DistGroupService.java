package com.lorrovia.ios.distgroup.distgroup;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.common.GroupMember;

/**
 * Operations behind the distribution group web service. Each one takes the caller's UserProfile.
 * The DistGroup and GroupMember values returned here have the same types as the results held by
 * DistGroupRequest and GroupMemberRequest, which the result builders turn into response nodes.
 * Wherever a GroupMember is accepted, a DistGroup may be passed as a nested group member.
 */
public interface DistGroupService {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distgroup/Attic/DistGroupService.java,v 1.1.4.1 2007/10/22 15:46:14 devuser Exp $";

    /**
     *  Retrieve information for the specified Distribution Group.
     *  <p>This method is used by the web service layer to fetch all of the data
     *  associated with a web service request.
     * @param group The DistGroup object containing the name of the group to be inquired.
     * @param agent The UserProfile object associated with the calling user.
     * @return DistGroup object containing either the name and description
     *         of the group or a list of group members.
     */
        public DistGroup inquireDistGroup(DistGroup group, UserProfile agent);


    /**
     *  Insert information for the specified Distribution Group.
     *  <p>This method is used by the web service layer to insert the data
     *  for a web service request.
     * @param group The DistGroup object containing the data of the group to be added.
     * @param agent The UserProfile object associated with the calling user.
     * @return DistGroup object containing either the name and description
     *         of the group or a list of group members.
     */
        public DistGroup addDistGroup(DistGroup group, UserProfile agent);

    /**
     *  Delete information for the specified Distribution Group.
     *  <p>This method is used by the web service layer to delete the data
     *  for the Distribution Group named in the group object parameter.
     * @param group The DistGroup object containing the name of the group to be deleted.
     * @param agent The UserProfile object associated with the calling user.
     * @return DistGroup object containing a list of deleted group members
     *         or a list of group members that could not be deleted.
     */
        public DistGroup deleteDistGroup(DistGroup group, UserProfile agent);

    /**
     *  Update  information for the specified Distribution Group.
     *  <p>This method is used by the web service layer to update the name
     *  and description data for the Distribution Group named in the group object parameter.
     * @param group The DistGroup object containing the data of the group to be updated.
     * @param agent The UserProfile object associated with the calling user.
     * @return DistGroup object containing the new group description data.
     */
        public DistGroup updateDistGroup(DistGroup group, UserProfile agent);

      /**
     *  Add a Distribution Group member to the specified Distribution Group.
     *  <p>This method is used by the web service layer to add a member to
     *  the Distribution Group named in the group object parameter.
     * @param member The GroupMember object to be added.
     * @param group The DistGroup object containing the name of the group the member is added to.
     * @param agent The UserProfile object associated with the calling user.
     * @return GroupMember object containing the description data of the new member.
     */
        public  GroupMember addMember(GroupMember member, DistGroup group, UserProfile agent);

     /**
     *  Delete a Distribution Group member from the specified Distribution Group.
     *  <p>This method is used by the web service layer to delete a member from
     *  the Distribution Group named in the group object parameter.
     * @param member The GroupMember object to be deleted.
     * @param group The DistGroup object containing the name of the group the member is deleted from.
     * @param agent The UserProfile object associated with the calling user.
     * @return GroupMember object containing the description data of the deleted member.
     */
       public  GroupMember deleteMember(GroupMember member, DistGroup group, UserProfile agent);
}
