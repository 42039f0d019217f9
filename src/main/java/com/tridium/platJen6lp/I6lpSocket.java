/*
 * Datagram socket on a port: send, receive and close DatagramPackets.
 */
package com.tridium.platJen6lp;

import java.io.IOException;
import java.net.DatagramPacket;

public interface I6lpSocket
{
  int getPort();
  
  void send(DatagramPacket datagram) throws IOException;
  
  void receive(DatagramPacket datagram) throws IOException;
  
  void close();
}
