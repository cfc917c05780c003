package com.solrevel.IO.Obj;

/**
 * Plain holder for one chunk's ID, length and read progress.
 */
class tChunk
{
    int ID;                                 // The chunk's ID
    int length;                             // The length of the chunk
    int bytesRead;                          // The amount of bytes read within that chunk
}
