/*
 * Runs both sides of a file transfer, with transferingProjects, keyed by project ID, as the shared
 * state. As sender, beginSendFile stores a project under a random UUID and sends a FILE_TRANSFER
 * offer. An acceptance reply then queues a SendAcceptedTask on sendExecutor, and each chunk's
 * completion callback queues the next chunk. As receiver, an incoming offer creates a project and
 * informs the listener, beginReceiveFile sets the save path and replies with agree 1, and each
 * FILE_PACKAGE is appended to the local file. A cancel from either side removes the project, which
 * stops the send chain.
 */
package com.mivetec.es.communicate.framework.Basic;

import android.util.Log;

import com.mivetec.es.communicate.common.MessageType;
import com.mivetec.es.communicate.framework.FileEventListener;
import com.mivetec.es.communicate.framework.IFileOutter;
import com.mivetec.es.communicate.framework.model.SendingFileParas;
import com.mivetec.es.communicate.framework.model.TransferingProject;
import com.mivetec.es.communicate.proto.CancleFileTransferMessage;
import com.mivetec.es.communicate.proto.FilePackage;
import com.mivetec.es.communicate.proto.FileTransferMessage;
import com.mivetec.es.communicate.proto.Header;
import com.mivetec.es.communicate.proto.Packet;
import com.mivetec.es.communicate.proto.RespSendFile;
import com.mivetec.es.communicate.utils.CommonUtils;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

class FileTransferApi extends ProtocolHandler implements IFileOutter {
  private Logger logger = Logger.getLogger(FileTransferApi.class);
  /**
   * Package-private so the send tasks and callback can read it; it may be null, and each use here
   * checks it first.
   */
  FileEventListener fileEventListener;
  /**
   * A single thread, so chunk-send tasks for all projects run one at a time, in submission order.
   */
  ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
  /**
   * Written from onMessage and the public methods and read from the sendExecutor thread, hence the
   * concurrent map.
   */
  Map<String, TransferingProject> transferingProjects = new ConcurrentHashMap<String, TransferingProject>();

  public FileTransferApi(RapidPassiveEngineImpl rapidPassiveEngine) {
    super(rapidPassiveEngine);
  }

  @Override
  public void setFileEventListener(FileEventListener fileEventListener) {
    this.fileEventListener = fileEventListener;

  }

  @Override
  public final void register(PacketDispatchThread bus) {
    super.register(bus);
    bus.addOutterHandler(MessageType.FILE_PACKAGE.getType(), this);
    bus.addOutterHandler(MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType(), this);
    bus.addOutterHandler(MessageType.FILE_TRANSFER.getType(), this);
    bus.addOutterHandler(MessageType.FILE_CANCEL_SEND.getType(), this);
    bus.addOutterHandler(MessageType.FILE_CANCEL_RECEIVE.getType(), this);
  }

  @Override
  public final void onMessage(Header header, ByteBuf data) {
    super.onMessage(header, data);
    MessageType messageType = MessageType.getMessageTypeByCode(header
        .getMessageType());
    try {
      switch (messageType) {
      case FILE_TRANSFER:
        FileTransferMessage fileTransferMessage = new FileTransferMessage();
        fileTransferMessage.setHeader(header);
        fileTransferMessage.deserialize(data);
        logger.error(fileTransferMessage.getOriginPath());
        // The offer's project ID is the key on both sides. The sender is the header's user ID and
        // the target is the header's destination user ID.
        TransferingProject prt = new TransferingProject(
            fileTransferMessage.getProjectID(),
            fileTransferMessage.getOriginPath(), header.getUserID(),
            header.getDestUserID(), fileTransferMessage.getTotalSize(),
            fileTransferMessage.getComment());
        // An existing project with the same ID is replaced.
        transferingProjects.put(prt.getProjectId(), prt);
        if (fileEventListener != null) {
          fileEventListener.fileRequestReceived(prt);
        }
        break;
      case FILE_PACKAGE:
        FilePackage filePackage = new FilePackage();
        filePackage.setHeader(header);
        filePackage.deserialize(data);
        // beginReceiveFile must already have set this project's save path before chunks arrive.
        TransferingProject proj = transferingProjects.get(filePackage
            .getProjectID());
        File path = new File(proj.getLocalSavePath());
        // The save path and the name are joined without a separator, so the path needs its own
        // trailing separator, as in "/recv/" + "a.txt".
        File file = new File(proj.getLocalSavePath()
            + localFileName(proj.getFileName()));
        if (!path.exists()) {
          path.mkdirs();
        }
        if (!file.exists()) {
          file.createNewFile();
        }
        if (proj.getTransferSize() == 0) {
          // the first chunk starts the file afresh, over an earlier file of that name
          new FileOutputStream(file).close();
        }
        // Opened in append mode, so each chunk goes after the bytes already written.
        FileOutputStream fos = new FileOutputStream(file, true);
        try {
          fos.write(filePackage.getData());
        } finally {
          fos.close();
        }
        // Completion needs an exact match: a 10-byte file in chunks of 4, 4 and 2 reaches 4, 8 and
        // then 10, and completes on the third chunk.
        proj.setTransferSize(proj.getTransferSize()
            + filePackage.getData().length);
        if (fileEventListener != null)
          fileEventListener.fileSendedProgress(proj.getProjectId(),
              proj.getFileSize(), proj.getTransferSize());
        if (proj.getFileSize() == proj.getTransferSize()
            && fileEventListener != null)
          fileEventListener.fileTransCompleted(proj.getProjectId());

        break;
      case FILE_REJECT_OR_ACCEPT_REQ:
        RespSendFile respSendFile = new RespSendFile();
        respSendFile.setHeader(header);
        respSendFile.deserialize(data);

        // Only agree == 1 counts as acceptance; any other value is a rejection.
        boolean accept = respSendFile.getAgree() == 1 ? true : false;
        TransferingProject transData = transferingProjects
            .get(respSendFile.getProjectID());
        if (accept) {
          if (fileEventListener != null)
            fileEventListener.fileTransStarted(transData);
          // Sending moves to the executor, so onMessage returns without waiting for any chunk.
          sendExecutor.execute(new SendAcceptedTask(this, respSendFile
              .getProjectID()));
        }
        // Called for both acceptance and rejection; on acceptance it comes after fileTransStarted.
        if (this.fileEventListener != null) {
          this.fileEventListener.fileResponseReceived(transData, accept);
        }

        break;
      case FILE_CANCEL_SEND:
        Log.d("file", ">>>>>>cancla_send");
        // falls through: a cancel is handled the same way in both directions
      case FILE_CANCEL_RECEIVE:
        CancleFileTransferMessage cancleFileTransferMessage = new CancleFileTransferMessage();
        cancleFileTransferMessage.setHeader(header);
        cancleFileTransferMessage.deserialize(data);
        // The listener is told while the project is still there to be read.
        if (fileEventListener != null)
          fileEventListener.fileTransDisruptted(
              cancleFileTransferMessage.getProjectID(),
              FileEventListener.FileTransDisrupttedType.ActiveCancel,
              cancleFileTransferMessage.getCause());
        transferingProjects.remove(cancleFileTransferMessage.getProjectID());
        break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Keeps only the part after the last '/' or '\', so "dir\\sub/a.txt" becomes "a.txt". An empty
   * result, "." or ".." throws IOException, which the catch in onMessage prints.
   */
  private static String localFileName(String name) throws IOException {
    String base = name.substring(Math.max(name.lastIndexOf('/'),
        name.lastIndexOf('\\')) + 1);
    if (base.length() == 0 || base.equals(".") || base.equals(".."))
      throw new IOException("Invalid file name: " + name);
    return base;
  }

  @Override
  public void beginReceiveFile(String projectID, String fileSavePath) {
    // Delegates with needRecord set to true.
    beginReceiveFile(projectID, fileSavePath, true);
  }

  @Override
  public void beginReceiveFile(String projectID, String fileSavePath,
      boolean needRecord) {
    int messageID = CommonUtils.generateMessageId();
    // The project must already exist from a received offer; its save path is set before the
    // acceptance goes out.
    TransferingProject ptj = this.transferingProjects.get(projectID);
    ptj.setLocalSavePath(fileSavePath);
    // Agree byte 1 with the bytes received so far and an empty cause, addressed to the project's
    // sender.
    RespSendFile respSendFile = new RespSendFile(
        super.getMaxUserIdLength(),
        messageID,
        super.getCurrentUserId(),
        ptj.getSender(),
        (byte) 1,
        projectID,
        ptj.getTransferSize(),
        "");
    Packet packet = new Packet(respSendFile, null);
    super.sendPacket(packet);
    if (fileEventListener != null)
      fileEventListener.fileTransStarted(ptj);
  }

  @Override
  public String beginSendFile(String dstUserID, String fileFullName,
      SendingFileParas sendingFileParas, String comment) {

    // The random UUID becomes the project ID and is returned to the caller as the handle for
    // cancel and lookup.
    String projectID = UUID.randomUUID().toString();
    File fileToSend = new File(fileFullName);

    if (sendingFileParas == null)
      sendingFileParas = new SendingFileParas();
    TransferingProject transferingProject = null;
    try {
      transferingProject = new TransferingProject(projectID, fileFullName,
          super.getCurrentUserId(), dstUserID, fileToSend.length(), comment);
    } catch (IOException e) {

      e.printStackTrace();
    }
    transferingProjects.put(projectID, transferingProject);
    int messageID = CommonUtils.generateMessageId();
    FileTransferMessage fileTransferMessage = null;
    // A null or empty destination uses the constructor form that takes no destination user.
    if (dstUserID == null || dstUserID.length() == 0) {
      fileTransferMessage = new FileTransferMessage(
          super.getMaxUserIdLength(),
          messageID,
          super.getCurrentUserId(),
          fileFullName,
          projectID,
          fileToSend.length(), comment);
    } else {
      fileTransferMessage = new FileTransferMessage(
          super.getMaxUserIdLength(),
          messageID,
          super.getCurrentUserId(),
          dstUserID,
          fileFullName,
          projectID,
          fileToSend.length(), comment);
    }

    Packet packet = new Packet(fileTransferMessage, null);
    super.sendPacket(packet);
    return projectID;
  }

  @Override
  public String beginSendFile(String dstUserID, String fileFullName,
      String comment) {
    return beginSendFile(dstUserID, fileFullName, null, comment);
  }

  @Override
  public void cancelAllTransfering() {
    // The concurrent map's values view allows removal while it is being iterated, which
    // cancelTransfering does.
    Collection<TransferingProject> proj = transferingProjects.values();
    if (proj == null || proj.size() <= 0)
      return;
    for (TransferingProject pro : proj) {
      this.cancelTransfering(pro.getProjectId(), "");
    }
  }

  @Override
  public void cancelTransfering(String projectID) {
    cancelTransfering(projectID, "");
  }

  @Override
  public void cancelTransfering(String projectID, String msg) {
    // Direction comes from the project: if the current user is the target, this side receives, so
    // it sends FILE_CANCEL_RECEIVE to the sender; otherwise it sends FILE_CANCEL_SEND to the
    // target.
    TransferingProject prt = this.transferingProjects.get(projectID);
    MessageType messageType = MessageType.FILE_CANCEL_SEND;
    String destID = prt.getTarget();
    if (prt.getTarget().equals(getCurrentUserId())) {
      messageType = MessageType.FILE_CANCEL_RECEIVE;
      destID = prt.getSender();
    }
    CancleFileTransferMessage message = new CancleFileTransferMessage(getMaxUserIdLength(),
        CommonUtils.generateMessageId(), this.getCurrentUserId(), destID,
        messageType, msg, (byte) 0, projectID);
    Packet packet = new Packet(message, null);
    this.sendPacket(packet);
    // as when the other side cancels: a send chain ends once its project is gone
    transferingProjects.remove(projectID);
  }

  @Override
  public void cancelTransferingAbout(String userID) {
    Collection<TransferingProject> proj = transferingProjects.values();
    if (proj == null || proj.size() <= 0)
      return;
    for (TransferingProject pro : proj) {
      // Only projects whose target equals userID are cancelled; projects where userID is the
      // sender are not matched.
      if (pro.getTarget().equals(userID))
        this.cancelTransfering(pro.getProjectId(), "");
    }
  }

  @Override
  public List<String> getTransferingAbout(String userID) {
    Collection<TransferingProject> proj = transferingProjects.values();
    List<String> result = new ArrayList<String>();
    if (proj == null || proj.size() <= 0)
      return result;
    for (TransferingProject pro : proj) {
      // A null userID collects every project ID.
      if (userID == null || pro.getTarget().equals(userID))
        result.add(pro.getProjectId());
    }
    return result;
  }

  @Override
  public TransferingProject getTransferingProject(String projectID) {
    return this.transferingProjects.get(projectID);
  }

  @Override
  public void rejectFile(String projectID) {
    int messageID = CommonUtils.generateMessageId();
    TransferingProject transferingProject = transferingProjects
        .get(projectID);
    // Agree byte 0 with an empty cause; the project stays in the map after rejecting.
    RespSendFile fileTransferMessage = new RespSendFile(
        super.getMaxUserIdLength(),
        messageID,
        super.getCurrentUserId(),
        transferingProject.getSender(),
        (byte) 0,
        projectID,
        transferingProject.getTransferSize(),
        "");
    Packet packet = new Packet(fileTransferMessage, null);
    super.sendPacket(packet);
  }

  @Override
  public void rejectFile(String projectID, String cause) {
    int messageID = CommonUtils.generateMessageId();
    TransferingProject transferingProject = transferingProjects
        .get(projectID);
    RespSendFile fileTransferMessage = new RespSendFile(
        super.getMaxUserIdLength(),
        messageID,
        super.getCurrentUserId(),
        transferingProject.getSender(),
        (byte) 0,
        projectID,
        transferingProject.getTransferSize(),
        cause);
    Packet packet = new Packet(fileTransferMessage, null);
    super.sendPacket(packet);
  }
}
