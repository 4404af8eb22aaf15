package kr.or.peltalia.app;

/**
 * A beacon seen by the check scan; MainActivity keeps them in a Vector and reads no member.
 */
public class Beacon
{
}
