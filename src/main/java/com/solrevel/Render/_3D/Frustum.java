package com.solrevel.Render._3D;

/** The camera's view frustum. The camera only creates it; nothing culls against it yet. */
public class Frustum {
}
