/*
 * Connects a transport and a protocol handler to one session listener. Every callback either one
 * makes is turned into a notify call, which reaches the listener only when it is non-null.
 * Incoming bytes from either source go through parseMessages, which keeps a per host:port buffer
 * of unparsed bytes and hands each complete message to settings.onMessage. setActive starts or
 * stops the transport, and every call to it empties those buffers.
 */
package DraraLix;

import java.util.Hashtable;

class SessionController {

   private boolean active;

   private SessionSettings settings;
   
   private Transport transport;
   
   private Protocol protocol;
   
   private SessionListener listener;

   /**
    * Maps "host:port" to a MessageBuffer that holds bytes not yet parsed into whole messages; each
    * setActive call replaces it with an empty table.
    */
   private Hashtable pendingMessages;   

   /**
    * The transport reports to this controller directly, the protocol through a DelegatingListener.
    */
   SessionController(SessionSettings settings, SessionListener listener) {
      this.settings = settings;
      this.listener = listener;
      this.transport = new Transport(this);
      this.protocol = new Protocol(new DelegatingListener(this));
      protocol.setTimeout(settings.getTimeout());
      this.pendingMessages = new Hashtable();
   }

   public void setEnabled(boolean enabled) {
    protocol.setEnabled(enabled);
    transport.setEnabled(enabled);
  }

  public void setReadOnly(boolean readOnly) {
    transport.setReadOnly(readOnly);
  }

  public void sendRequest(Request request) {
    protocol.sendRequest(request);
  }

  public boolean isActive() {
      return active;
  }

  /**
   * Activating twice throws, while deactivating is allowed in any state. On activation the local
   * endpoint from settings is given to the transport. Afterwards a port of 0 or an empty host in
   * settings is replaced by what the transport actually uses, so port 0 becomes the port the
   * transport reports. active changes only after the transport call returns.
   */
  public void setActive(boolean value) {
      if (this.isActive()) {
          if (value) {
              throw new AmfException(104, "Control is already Active.");
          }
      }
      
      if (value) {
          transport.setLocalHost(settings.getLocalHost());
          transport.setLocalPort(settings.getLocalPort());
          transport.setActive(true);
          if (settings.getLocalPort() == 0) {
              settings.setLocalPort(transport.getLocalPort());
          }
          if (StringUtils.isEmpty(settings.getLocalHost())) {
              settings.setLocalHost(transport.getLocalHost());
          }          
      } else {
          transport.setActive(false);
          configureKeepAlive(false);
      }
      active = value;
      pendingMessages = new Hashtable();
  }

  public String sendCommand(ParameterParser command) throws AmfException {
      // Only a UseIPv6 command that carries a value is also applied to the transport, before the
      // protocol sees it; a name-only UseIPv6 goes to the protocol alone.
      if (command.matchesName("UseIPv6")) {
          if (command.isNameOnly()) {
              return protocol.sendCommand(command);
          } else {
              transport.applyCommand(command);
              return protocol.sendCommand(command);
          }
      } else {
          return protocol.sendCommand(command);
      }
  }

  public void setMaxLength(int maxMessageSize) {
      protocol.setMaxLength(maxMessageSize);
  }

  /**
   * Keeps the timeout at 60 while keep-alive is switched, then restores the configured timeout.
   */
  private void configureKeepAlive(boolean startKeepAlive) {
      protocol.setTimeout(60);
      protocol.setKeepAlive(startKeepAlive);
      protocol.setTimeout(settings.getTimeout());
  }

  /**
   * Accepts two framings. A first byte that is an ASCII digit 1–9 starts a decimal length, one
   * space and that many bytes; anything else starts text ended by CR, LF or NUL. i marks the start
   * of the first unparsed message, and the bytes before it are removed at the end, so an
   * incomplete message waits for more data.
   */
  private void parseMessages(byte[] data, String host, int port) {
    
      //---- parse received messages

    String socketKey = host +":" +port;

    MessageBuffer buffer;

    if (!pendingMessages.containsKey(socketKey)) {
        buffer = new MessageBuffer();
        TableUtil.put(pendingMessages,socketKey, buffer);
    } else {
        buffer = (MessageBuffer) TableUtil.get(pendingMessages, socketKey);
    }

    // Append the received bytes to the data that was not parsed yet.
    buffer.append(data);       

    byte[] msgBuffer = buffer.getBytes();
    
    int len = buffer.length();
    
    int i = 0;
    
    int j = i;
    
    for (; i < len; i = j) {
        // Example: "5 hello" gives msgLen 5, moves j past the space, and delivers hello.
        if (msgBuffer[i] >= 49 && msgBuffer[i] <= 57) { // Extended Format: "<length> <message>"
            j = i;
            int msgLen = 0;
            while (j < len) {
                if (msgBuffer[j] >= 48 && msgBuffer[j] <= 57) {
                    msgLen = msgLen * 10 + (msgBuffer[j] - 48);
                    j++;
                    continue;
                }
                // A run of digits followed by anything but a space makes the whole buffer invalid;
                // it is reported with code -1 and discarded.
                if (msgBuffer[j] != 32)
                {
                  notifyCode(-1, "Received invalid log message '" + StringUtils.toDisplayString(msgBuffer, 0, len) + "', ignore it.");
                  buffer.clear();
                  return;
                }
                j++;
                break;
            }
            // Either the length is still incomplete or the body has not fully arrived, as with "12
            // abc"; parsing stops and the bytes from i are kept.
            if (j >= len || len - j < msgLen) {
                break;
            }
            settings.onMessage(StringUtils.decode(msgBuffer, j, msgLen), host, port);
            j += msgLen;
        } else { // Plain Text Format
            j = i;
            while (j < len) {
                if (msgBuffer[j] == '\n' || msgBuffer[j] == '\r' || msgBuffer[j] == '\0') {
                    break;
                }
                j++;
            }
            // No terminator yet, so the partial line is kept for the next call.
            if (j >= len) {
                break;
            }
            // A terminator at the start of a line (an empty line) is skipped one byte at a time.
            if (j - i <= 0)
            {
                j++;
            } else {
                settings.onMessage(StringUtils.decode(msgBuffer, i,j - i), host, port);
                // Skip line terminators.
                while (j < len &&
                       (msgBuffer[j] == '\n' ||
                        msgBuffer[j] == '\r' ||
                        msgBuffer[j] == '\0')) {
                    j++;
                }
                // The terminators ran to the end, so every byte was consumed and the buffer is
                // emptied directly.
                if (j >= len) {
                    buffer.clear();
                    return;
                }
            }
        }
    }
    
    // Example: "abc\r\nde" delivers abc, leaves i at d, and removes the first five bytes, keeping
    // de.
    if (i > 0) {
        buffer.remove(0, i);
    }
}
  
  public void handleEvent(String socketKey, int messagePriority, String message)  {
    PeerConnection connection;
    
    // Events for a socket key the transport cannot resolve are dropped. The same lookup guards
    // receiveData, handleError, sendTo and sendText.
    connection = transport.findConnection(socketKey);

    if (connection != null) {
        this.notifyEvent(connection.getConnectionId(), connection.getPort(), messagePriority, message);
    }
  }

  public void onStatus(String socketKey, int connectionState, boolean[] commandBlock) {

  }

  public void receiveData(String socketKey, byte[] buff, boolean isChunkMessage)  {
    PeerConnection connection;
    connection = transport.findConnection(socketKey);
    if (connection != null) {
        parseMessages(buff,connection.getHost(),connection.getPort());
    }
  }
  
  public void handleError(String socketKey, int errorCode, String message)  {
    PeerConnection connection;
    
    connection = transport.findConnection(socketKey);

    if (connection != null) {
        this.notifyAlert(connection.getConnectionId(), connection.getPort(), errorCode, message);
    }
  }
   
  public void logConnection(String socketKey, int connectionState, String message) {
      notifyCode(connectionState, "Connection[" +socketKey +"]: " +message);
  }
  
  public void onClose(String socketKey) {
         
  }  

  public void logMessage(int messagePriority, String message) {
    // Callbacks from the protocol carry no socket key, so they report the protocol's own
    // connection id, host and port.
    notifyEvent(protocol.getConnectionId(), protocol.getPort(), messagePriority, message);
  }

  public void logEntry(String host, int port,String text) {
    notifyLine(host, port, text);
  }  
  
  public void receiveBytes(byte[] buffer, boolean isChunk) {
    parseMessages(buffer,protocol.getHost(), protocol.getPort());
  }

  public void logError(int errorCode, String errorMessage) {
    notifyAlert(protocol.getConnectionId(), protocol.getPort(), errorCode, errorMessage);
 }

  public void logLine(int connectionState, String message) {
    notifyCode(connectionState, message);
  }

  public void onReset() {

  }

  public void logRaw(String message) {
      notifyText(protocol.getConnectionId(), protocol.getPort(), message);
  }

  public void onFields(Object oid, String localeId, String codePage, int[] commandBlock, String[] rowCounts, String[] fields, String[] headers) {
      
  }
    
  public void receiveFrame(byte[] rawData, String fieldPresence, String keyInfo, String dataInfo, boolean[] flags) {
      notifyChunk(protocol.getHost(),protocol.getPort(), rawData, fieldPresence, keyInfo, dataInfo,flags);
  }
    
  public void sendTo(Object connectionId, byte[] rawData, String recordSource, String fieldValues, String keyInfo, boolean[] flags) {
    PeerConnection connection;

    connection = transport.findConnection(connectionId);
    if (connection != null) {
        notifyBlock(connection.getConnectionId(),connection.getPort(), rawData, recordSource, fieldValues, keyInfo, flags);
    }
  }

  public void sendText(Object connectionId, String textData) {
    PeerConnection connection;

    connection = transport.findConnection(connectionId);
    if (connection != null) {
        notifyText(connection.getConnectionId(), connection.getPort(), textData);
    }
  }

  public void notifyEvent(String connectionId, int port, int priority, String message) {
      // Each notify method forwards to the listener only when one was given; with a null listener
      // the call is ignored.
      if (listener != null) {
          listener.onEvent(connectionId,port, priority, message);
      }
  }
  
  public void notifyAlert(String connectionId, int port, int code, String message) {
    if (this.listener != null) {
        this.listener.onError(connectionId,port, code, message);
    }
  }

  public void notifyLine(String host, int port, String text) {
    if (this.listener != null) {
        this.listener.onLine(host, port, text);
    }
  }
  
  public void notifyBlock(String connectionId, int port, byte[] data, String source, String values, String keyInfo, boolean[] flags) {
    if (listener != null) {
        this.listener.onBlock(connectionId,port, data,source,values,keyInfo,flags);
    }
  }
  
  public void notifyChunk(String host, int port, byte[] data, String presence, String keyInfo, String dataInfo, boolean[] flags) {
    if (listener != null) {
        this.listener.onChunk(host,port,data, presence,keyInfo,dataInfo, flags);
    }
  }

  public void notifyText(String connectionId, int port, String text) {
    if (this.listener != null) {
        this.listener.onText(connectionId, port, text);
    }
  }

  public void notifyCode(int code, String message) {
      if (listener != null) {
          listener.onLog(code, message);
      }
  }  

}
