package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.dao.AuthPassDao;
import com.obdevex.kids.dao.AuthPhoneDao;
import com.obdevex.kids.dao.ChatMessageDao;
import com.obdevex.kids.dao.DaoSession;
import com.obdevex.kids.dao.GroupChatMessageDao;
import com.obdevex.kids.dao.IsChagerDao;
import com.obdevex.kids.dao.IsDetachedDao;
import com.obdevex.kids.dao.IsLowbatDao;
import com.obdevex.kids.dao.KickUserDao;
import com.obdevex.kids.dao.OwnerChangeDao;
import com.obdevex.kids.dao.PushFencingDao;
import com.obdevex.kids.dao.SosMsgDao;
import com.obdevex.kids.dao.TaobaoMessageDao;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.KickUser;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.entities.TaobaoMessage;
import com.obdevex.kids.utils.AppDefault;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class DbManager
{
    public static int queryPipiNoticeUnReadMessageCount(String terminalid)
    {
        String userid = new AppDefault().getUserid();
        if (userid == null || terminalid == null)
            return 0;

        DaoSession daoSession = MyApplication.getInstance().getDefaultSession();
        long isChangerUnReadCount = daoSession.getIsChagerDao().queryBuilder().where(IsChagerDao.Properties.Terminalid.eq(terminalid),
                IsChagerDao.Properties.Userid.eq(userid), IsChagerDao.Properties.IsRead.eq(false)).count();
        long isLowBatUnReadCount = daoSession.getIsLowbatDao().queryBuilder().where(IsLowbatDao.Properties.Terminalid.eq(terminalid),
                IsLowbatDao.Properties.Userid.eq(userid), IsLowbatDao.Properties.IsRead.eq(false)).count();
        long sosMsgUnReadCount = daoSession.getSosMsgDao().queryBuilder().where(SosMsgDao.Properties.Terminalid.eq(terminalid),
                SosMsgDao.Properties.Userid.eq(userid), SosMsgDao.Properties.IsRead.eq(false)).count();
        long isDetachedUnReadCount = daoSession.getIsDetachedDao().queryBuilder().where(IsDetachedDao.Properties.Terminalid.eq(terminalid),
                IsDetachedDao.Properties.Userid.eq(userid), IsDetachedDao.Properties.IsRead.eq(false)).count();
        long pushFencingUnReadCount = daoSession.getPushFencingDao().queryBuilder().where(PushFencingDao.Properties.Terminalid.eq(terminalid),
                PushFencingDao.Properties.Userid.eq(userid), PushFencingDao.Properties.IsRead.eq(false)).count();
        long authPassCount = daoSession.getAuthPassDao().queryBuilder().where(AuthPassDao.Properties.Terminalid.eq(terminalid),
                AuthPassDao.Properties.Userid.eq(userid), AuthPassDao.Properties.IsRead.eq(false), AuthPassDao.Properties.Ispass.eq(true)).count();
        long authPhoneCount = daoSession.getAuthPhoneDao().queryBuilder().where(AuthPhoneDao.Properties.Terminalid.eq(terminalid),
                AuthPhoneDao.Properties.Userid.eq(userid), AuthPhoneDao.Properties.IsRead.eq(false)).count();
        long ownerChangeCount = daoSession.getOwnerChangeDao().queryBuilder().where(OwnerChangeDao.Properties.Terminalid.eq(terminalid),
                OwnerChangeDao.Properties.Userid.eq(userid), OwnerChangeDao.Properties.IsRead.eq(false)).count();
        long tmallMessageCount = daoSession.getTaobaoMessageDao().queryBuilder().where(TaobaoMessageDao.Properties.Terminalid.eq(terminalid),
                TaobaoMessageDao.Properties.Userid.eq(userid), TaobaoMessageDao.Properties.IsRead.eq(false)).count();
        int count = (int) (isChangerUnReadCount + isLowBatUnReadCount + sosMsgUnReadCount + isDetachedUnReadCount + pushFencingUnReadCount + authPassCount + authPhoneCount + ownerChangeCount + tmallMessageCount);
        return count;
    }

    public static List<TaobaoMessage> queryTaobaoMessage(TaobaoMessageDao dao, String userid, String terminalid, boolean isList)
    {
        List<TaobaoMessage> l;
        if (isList)
        {
            l = dao.queryBuilder().where(TaobaoMessageDao.Properties.Terminalid.eq(terminalid),
                    TaobaoMessageDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(TaobaoMessageDao.Properties.Terminalid.eq(terminalid),
                    TaobaoMessageDao.Properties.Userid.eq(userid), TaobaoMessageDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<TaobaoMessage> datasToChange = new ArrayList<>();
        for (TaobaoMessage message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }

        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static int querySingleUnReadMessageCount(String terminalid)
    {
        String userid = new AppDefault().getUserid();
        if (userid == null || terminalid == null)
            return 0;

        ChatMessageDao chatMessageDao = MyApplication.getInstance().getDefaultSession().getChatMessageDao();
        WhereCondition fimi = chatMessageDao.queryBuilder().and(ChatMessageDao.Properties.From.eq(userid), ChatMessageDao.Properties.To.eq(terminalid),
                ChatMessageDao.Properties.IsRead.eq(false));
        WhereCondition fami = chatMessageDao.queryBuilder().and(ChatMessageDao.Properties.From.eq(terminalid), ChatMessageDao.Properties.To.eq(userid),
                ChatMessageDao.Properties.IsRead.eq(false));
        long count = chatMessageDao.queryBuilder().whereOr(fimi, fami).count();

        return (int) count;
    }

    public static int queryGroupUnReadMessageCount(String terminalid)
    {
        String userid = new AppDefault().getUserid();
        if (userid == null || terminalid == null)
            return 0;

        DaoSession daoSession = MyApplication.getInstance().getDefaultSession();
        GroupChatMessageDao groupChatMessageDao = daoSession.getGroupChatMessageDao();
        long count = groupChatMessageDao.queryBuilder().where(GroupChatMessageDao.Properties.Terminalid.eq(terminalid),
                GroupChatMessageDao.Properties.Userid.eq(userid),
                GroupChatMessageDao.Properties.IsRead.eq(false)).count();
        return (int) count;
    }

    public static List<GroupChatMessage> queryGroupMessage(String userid, String terminalid, boolean isList)
    {
        DaoSession daoSession = MyApplication.getInstance().getDefaultSession();//获取dao
        GroupChatMessageDao chatMessageDao = daoSession.getGroupChatMessageDao();
        List<GroupChatMessage> l;
        if (isList)
        {
            l = chatMessageDao.queryBuilder().where(GroupChatMessageDao.Properties.Terminalid.eq(terminalid),
                    GroupChatMessageDao.Properties.Userid.eq(userid)).orderAsc(GroupChatMessageDao.Properties.Time).list();
        } else
        {
            l = chatMessageDao.queryBuilder().where(GroupChatMessageDao.Properties.Terminalid.eq(terminalid),
                    GroupChatMessageDao.Properties.Userid.eq(userid), GroupChatMessageDao.Properties.IsRead.eq(false)).orderAsc(GroupChatMessageDao.Properties.Time).list();
        }
        ArrayList<GroupChatMessage> datasToChange = new ArrayList<>();
        for (GroupChatMessage message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            chatMessageDao.updateInTx(datasToChange);
        return l;
    }

    public static List<ChatMessage> queryChatMessage(ChatMessageDao dao, String userid, String terminalid, boolean isList)
    {
        WhereCondition fimi;
        WhereCondition fami;
        if (isList)
        {
            fimi = dao.queryBuilder().and(ChatMessageDao.Properties.From.eq(userid), ChatMessageDao.Properties.To.eq(terminalid));
            fami = dao.queryBuilder().and(ChatMessageDao.Properties.From.eq(terminalid), ChatMessageDao.Properties.To.eq(userid));
        } else
        {
            fimi = dao.queryBuilder().and(ChatMessageDao.Properties.From.eq(userid), ChatMessageDao.Properties.To.eq(terminalid),
                    ChatMessageDao.Properties.IsRead.eq(false));
            fami = dao.queryBuilder().and(ChatMessageDao.Properties.From.eq(terminalid), ChatMessageDao.Properties.To.eq(userid),
                    ChatMessageDao.Properties.IsRead.eq(false));
        }


        List<ChatMessage> l = dao.queryBuilder().whereOr(fimi, fami).list();
        ArrayList<ChatMessage> datasToChange = new ArrayList<>();
        for (ChatMessage message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<KickUser> queryKickUser(KickUserDao dao, String userid, String terminalid, boolean isList)
    {
        List<KickUser> l;
        if (isList)
        {
            l = dao.queryBuilder().where(KickUserDao.Properties.Terminalid.eq(terminalid),
                    KickUserDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(KickUserDao.Properties.Terminalid.eq(terminalid),
                    KickUserDao.Properties.Userid.eq(userid),
                    KickUserDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<KickUser> datasToChange = new ArrayList<>();
        for (KickUser message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<OwnerChange> queryOwnerChange(OwnerChangeDao dao, String userid, String terminalid, boolean isList)
    {
        List<OwnerChange> l;
        if (isList)
        {
            l = dao.queryBuilder().where(OwnerChangeDao.Properties.Terminalid.eq(terminalid),
                    OwnerChangeDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(OwnerChangeDao.Properties.Terminalid.eq(terminalid),
                    OwnerChangeDao.Properties.Userid.eq(userid),
                    OwnerChangeDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<OwnerChange> datasToChange = new ArrayList<>();
        for (OwnerChange message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<AuthPhone> queryAuthPhone(AuthPhoneDao dao, String userid, String terminalid, boolean isList)
    {
        List<AuthPhone> l;
        if (isList)
        {
            l = dao.queryBuilder().where(AuthPhoneDao.Properties.Terminalid.eq(terminalid),
                    AuthPhoneDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(AuthPhoneDao.Properties.Terminalid.eq(terminalid),
                    AuthPhoneDao.Properties.Userid.eq(userid),
                    AuthPhoneDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<AuthPhone> datasToChange = new ArrayList<>();
        for (AuthPhone message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<AuthPass> queryAuthPass(AuthPassDao dao, String userid, String terminalid, boolean isList)
    {
        List<AuthPass> l;
        if (isList)
        {
            l = dao.queryBuilder().where(AuthPassDao.Properties.Terminalid.eq(terminalid),
                    AuthPassDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(AuthPassDao.Properties.Terminalid.eq(terminalid),
                    AuthPassDao.Properties.Userid.eq(userid),
                    AuthPassDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<AuthPass> datasToChange = new ArrayList<>();
        for (AuthPass message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<PushFencing> queryPushFencing(PushFencingDao dao, String userid, String terminalid, boolean isList)
    {
        List<PushFencing> l;
        if (isList)
        {
            l = dao.queryBuilder().where(PushFencingDao.Properties.Terminalid.eq(terminalid),
                    PushFencingDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(PushFencingDao.Properties.Terminalid.eq(terminalid),
                    PushFencingDao.Properties.Userid.eq(userid),
                    PushFencingDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<PushFencing> datasToChange = new ArrayList<>();
        for (PushFencing message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<IsDetached> queryIsDetached(IsDetachedDao dao, String userid, String terminalid, boolean isList)
    {
        List<IsDetached> l;
        if (isList)
        {
            l = dao.queryBuilder().where(IsDetachedDao.Properties.Terminalid.eq(terminalid),
                    IsDetachedDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(IsDetachedDao.Properties.Terminalid.eq(terminalid),
                    IsDetachedDao.Properties.Userid.eq(userid),
                    IsDetachedDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<IsDetached> datasToChange = new ArrayList<>();
        for (IsDetached message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<SosMsg> querySosMsg(SosMsgDao dao, String userid, String terminalid, boolean isList)
    {
        List<SosMsg> l;
        if (isList)
        {
            l = dao.queryBuilder().where(SosMsgDao.Properties.Terminalid.eq(terminalid),
                    SosMsgDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(SosMsgDao.Properties.Terminalid.eq(terminalid),
                    SosMsgDao.Properties.Userid.eq(userid),
                    SosMsgDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<SosMsg> datasToChange = new ArrayList<>();
        for (SosMsg message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<IsLowbat> queryIsLowbat(IsLowbatDao dao, String userid, String terminalid, boolean isList)
    {
        List<IsLowbat> l;
        if (isList)
        {
            l = dao.queryBuilder().where(IsLowbatDao.Properties.Terminalid.eq(terminalid),
                    IsLowbatDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(IsLowbatDao.Properties.Terminalid.eq(terminalid),
                    IsLowbatDao.Properties.Userid.eq(userid),
                    IsLowbatDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<IsLowbat> datasToChange = new ArrayList<>();
        for (IsLowbat message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static List<IsChager> queryIsChager(IsChagerDao dao, String userid, String terminalid, boolean isList)
    {
        List<IsChager> l;
        if (isList)
        {
            l = dao.queryBuilder().where(IsChagerDao.Properties.Terminalid.eq(terminalid),
                    IsChagerDao.Properties.Userid.eq(userid)).list();
        } else
        {
            l = dao.queryBuilder().where(IsChagerDao.Properties.Terminalid.eq(terminalid),
                    IsChagerDao.Properties.Userid.eq(userid),
                    IsChagerDao.Properties.IsRead.eq(false)).list();
        }
        ArrayList<IsChager> datasToChange = new ArrayList<>();
        for (IsChager message : l)
        {
            if (!message.getIsRead())
            {
                message.setIsRead(true);
                datasToChange.add(message);
            }
        }
        if (datasToChange.size() != 0)
            dao.updateInTx(datasToChange);
        return l;
    }

    public static String[] queryLastGroupMessage(String userid, String terminalid)
    {
        DaoSession daoSession = MyApplication.getInstance().getDefaultSession();//获取dao
        GroupChatMessageDao chatMessageDao = daoSession.getGroupChatMessageDao();
        List<GroupChatMessage> l = chatMessageDao.queryBuilder().where(GroupChatMessageDao.Properties.Terminalid.eq(terminalid),
                GroupChatMessageDao.Properties.Userid.eq(userid)).orderDesc(GroupChatMessageDao.Properties._id).limit(1)
                .list();
        String[] res = new String[2];
        if (l.size() != 0)
        {
            GroupChatMessage groumsg = l.get(0);
            // 0: voice, 1: picture
            switch (groumsg.getType())
            {
                case 0:
                    res[0] = "[语音]";
                    break;
                case 1:
                    res[0] = "[图片]";
                    break;
                default:
                    if (groumsg.getStatus() == 2)
                        res[0] = groumsg.getContent();
                    else
                        res[0] = "...";
                    break;
            }
            long d = groumsg.getTime();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            res[1] = format.format(new Date(d));

        }
        return res;
    }

    public static String[] queryLastSingleMessage(String userid, String terminalid)
    {
        ChatMessageDao chatMessageDao = MyApplication.getInstance().getDefaultSession().getChatMessageDao();
        WhereCondition fimi = chatMessageDao.queryBuilder().and(ChatMessageDao.Properties.From.eq(userid), ChatMessageDao.Properties.To.eq(terminalid));
        WhereCondition fami = chatMessageDao.queryBuilder().and(ChatMessageDao.Properties.From.eq(terminalid), ChatMessageDao.Properties.To.eq(userid));
        List<ChatMessage> l =
                chatMessageDao.queryBuilder().whereOr(fimi, fami).orderDesc(ChatMessageDao.Properties._id).limit(1)
                        .list();

        String[] res = new String[2];
        if (l.size() != 0)
        {
            ChatMessage chatmsg = l.get(0);
            // 0: voice, 1: picture
            switch (chatmsg.getType())
            {
                case 0:
                    res[0] = "[语音]";
                    break;
                case 1:
                    res[0] = "[图片]";
                    break;
                default:
                    if (chatmsg.getStatus() == 2)
                        res[0] = chatmsg.getContent();
                    else
                        res[0] = "...";
                    break;
            }
            // time string ends with "HH:mm:ss"; keep "HH:mm"
            String d = chatmsg.getTime();
            res[1] = d.substring(d.length() - 8, d.length() - 3);


        }
        return res;
    }

}
