/*
 * User service contract for accounts, roles and login. It covers lookups by id, name, phone and
 * open id; adding, auditing, updating and removing users; and password changes and resets. It also
 * manages role membership and copying settings between users. Most operations declare checked
 * exceptions, and several report results through RetVo rather than plain return values.
 */
package com.quavora.z1.core.security.service;

import com.quavora.z1.core.base.BaseService;
import com.quavora.z1.core.base.RetVo;
import com.quavora.z1.core.security.entity.CoreRole;
import com.quavora.z1.core.security.entity.CoreUser;
import com.quavora.z1.core.security.entity.UserVo;
import com.quavora.z1.core.security.shiro.token.ZlUserToken;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface CoreUserService extends BaseService<CoreUser> {
    /**
     * 根据用户id查询角色
     *
     * @param userId
     * @return
     * @throws SQLException
     */
    public List<CoreRole> findRolesByUserId(String userId) throws SQLException;

    public List<CoreRole> findRolesDeprtByUserId(String userId) throws SQLException;

    /**
     * 根据用户id查询用户信息
     *
     * @param userid
     * @return
     * @throws SQLException
     */
    public CoreUser findUserbyId(String userid) throws SQLException;

    /**
     * 根据用户名称查询用户信息
     *
     * @param username
     * @return
     * @throws SQLException
     */
    public CoreUser findUserByname(String username) throws SQLException;

    /**
     * 根据手机号查询
     *
     * @param mobile
     * @return
     * @throws Exception
     */
    public CoreUser findUserByPhone(String mobile) throws Exception;

    public List<CoreUser> findUsersByCon(Map<String, Object> condition) throws SQLException;

    /**
     * Takes credentials, an organisation id and a ZlUserToken.ValidateType, and wraps the found
     * user details in a RetVo.
     */
    public RetVo findUserDetailInfo(String username, String password, String orgid, ZlUserToken.ValidateType vtype) throws Exception;

    List<Map<String, Object>> findUserByCorn(Map<String, Object> condition);

    /**
     * Each map in the list describes one role-user pair to remove; the outcome comes back as a
     * RetVo.
     */
    RetVo removeRoleUser(List<Map<String, Object>> listmap) throws Exception;

    void adduser(CoreUser record) throws Exception;

    List<CoreUser> findDeptuser(Map<String, Object> condition);

    List<Map<String, Object>> selectUsersByDeptRole(Map<String, Object> condition);

    /**
     * The flag string is passed with the user to steer which checks the update applies.
     */
    void modifyWithVerifyByFlag(CoreUser user, String flag) throws Exception;

    void modifyPassword(CoreUser user, String flag) throws Exception;

    int modifyEx(CoreUser record) throws Exception;

    List<CoreUser> findUnAudit(Map<String, Object> condition);

    void audituser(Map<String, Object> condition) throws Exception;

    void modifyDept(Map<String, Object> condition) throws Exception;

    /**
     * Takes a concrete ArrayList rather than a List, so callers must build one.
     */
    RetVo resetPw(ArrayList<CoreUser> users);

    void modifyExtUser(CoreUser user) throws Exception;

    UserVo getCurUser();


    /**
     * Removes the given user ids within the stated organisation id.
     */
    void removeByIds(List<String> users,String orgid) throws Exception;


    void forgetPsw(Map<String, Object> condition) throws Exception;

    /**
     * findUserDetailInfoByOpenId has two overloads: one takes a client token with a tag, the other
     * a bare open id.
     */
    RetVo findUserDetailInfoByWeixOpenId(String clienToken, String tag) throws Exception;

    RetVo findUserDetailInfoByOpenId(String clienToken, String tag) throws Exception;

    RetVo findUserDetailInfoByOpenId(String openId) throws Exception;

    RetVo findUserDetailInfoByUserId(String userId) throws Exception;


    Integer getUserTotalCount() throws Exception;

    /**
     * Several user ids travel as a single string next to the role, organisation and show type.
     */
    RetVo addRoleUser(String roleid, String orgid, String showtype, String userids) throws Exception;

    /**
     * Both users are identified by string ids; failures surface as a checked Exception.
     */
    void copyToUser(String fromUserid, String toUser) throws Exception;

    /**
     * May return several users for one phone, narrowed by the tenant string.
     */
    List<CoreUser> findByPhone(String phone, String tenant) throws Exception;
}
